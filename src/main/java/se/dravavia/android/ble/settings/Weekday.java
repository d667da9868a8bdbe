package se.dravavia.android.ble.settings;

/**
 * Status codes of the lock's 10-byte status reply (byte 2). The name is historical: the codes say
 * how a lock action ended, not which day it is. LockConnection uses values() to range-check the
 * byte before it stores it.
 */
public final class Weekday {
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;

    /** The action was carried out. */
    public static final int OPERATION_SUCCESSFUL = CODE_0;
    /** Same code as OPERATION_SUCCESSFUL, under the name the settings session uses. */
    public static final int SUCCESS = CODE_0;
    /**
     * Code 10 is information, not a result: the lock is open and still busy (the door is held
     * open, or the lock waits for a firmware upgrade). The session stays open and a final status
     * follows.
     */
    public static final int UPGRADE_IN_PROGRESS = CODE_10;
    /** Same code as UPGRADE_IN_PROGRESS, under the name the settings session uses. */
    public static final int TIMEOUT = CODE_10;

    private static final int[] VALUES = {CODE_0, CODE_1, CODE_2, CODE_3, CODE_4, CODE_5, CODE_6,
            CODE_7, CODE_8, CODE_9, CODE_10, CODE_11, CODE_12};

    private Weekday() {
    }

    public static int[] values() {
        return VALUES.clone();
    }
}
