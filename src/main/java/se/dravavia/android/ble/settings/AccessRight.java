package se.dravavia.android.ble.settings;

/**
 * Battery states the lock reports (byte 2 of the battery reply, byte 3 of the status reply). The
 * name is historical: the codes describe the battery, not an access right.
 */
public final class AccessRight {
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;

    public static final int BATTERY_OK = CODE_0;
    public static final int BATTERY_LOW = CODE_1;
    public static final int BATTERY_CRITICAL = CODE_2;
    public static final int BATTERY_EMPTY = CODE_3;

    private static final int[] VALUES = {CODE_0, CODE_1, CODE_2, CODE_3};

    private AccessRight() {
    }

    public static int[] values() {
        return VALUES.clone();
    }
}
