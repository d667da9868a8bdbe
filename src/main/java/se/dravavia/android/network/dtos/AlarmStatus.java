package se.dravavia.android.network.dtos;

/**
 * State of an alarm in the app; stored by name.
 */
public enum AlarmStatus {
    Unhandled, Accepted, Assigned, Monitored, Completed, Rejected, Revoked
}
