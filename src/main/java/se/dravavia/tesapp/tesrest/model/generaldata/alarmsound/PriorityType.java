package se.dravavia.tesapp.tesrest.model.generaldata.alarmsound;

/**
 * Alarm priority; the name ("priority" + number) is sent as a path segment.
 */
public enum PriorityType {
    priority0, priority1, priority2, priority3, priority4
}
