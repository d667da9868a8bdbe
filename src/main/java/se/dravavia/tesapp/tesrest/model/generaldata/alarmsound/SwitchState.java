package se.dravavia.tesapp.tesrest.model.generaldata.alarmsound;

/**
 * Alarm signal switch; the name is sent as a path segment.
 */
public enum SwitchState {
    on, off
}
