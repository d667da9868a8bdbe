package se.dravavia.tesapp.managers.lock;

import se.dravavia.android.ble.settings.Weekday;

/**
 * Switch map over the lock's status codes, used by AceLockOperation when a lock action failed.
 * The entry for status code N sits at index N - 1 and holds the case number N + 1. A zero entry
 * means the code has no case of its own and is reported as an unknown error.
 */
public final class LockStatusCases {

    public static final int[] statusMap = new int[Weekday.values().length];

    static {
        // Engage failed, disengage failed, lost pressure and missing cog are hardware errors.
        statusMap[Weekday.CODE_1 - 1] = 2;
        statusMap[Weekday.CODE_2 - 1] = 3;
        statusMap[Weekday.CODE_4 - 1] = 5;
        statusMap[Weekday.CODE_7 - 1] = 8;
        // Battery dead.
        statusMap[Weekday.CODE_6 - 1] = 7;
        // Securing the lock failed.
        statusMap[Weekday.CODE_8 - 1] = 9;
        // Lock open (information only, no error of its own).
        statusMap[Weekday.CODE_10 - 1] = 11;
        // Door open.
        statusMap[Weekday.CODE_11 - 1] = 12;
    }

    private LockStatusCases() {
    }
}
