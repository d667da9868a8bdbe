package se.dravavia.android.ble.settings;

/**
 * Device types decoded from an advertisement (the top two bits of the type byte, or the company
 * identifier). Only LOCK devices may be offered for installation.
 */
public final class DeviceType {
    public static final int UNKNOWN = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    /** Door locks advertise as type one. */
    public static final int LOCK = TYPE_ONE;

    private DeviceType() {
    }
}
