package se.dravavia.android.network.dtos;

/**
 * Holder of the lock battery status used by the app's lock model.
 */
public class LockDto {
    /** Worse states have higher ordinals. Stored by name. */
    public enum BatteryStatus {
        OK, Low, Critical, Unknown
    }
}
