package se.dravavia.android.ble.settings;

/**
 * One-byte replies on the control characteristic after the challenge answer: 0 means ready, 1 and
 * 2 are authentication failures.
 */
public final class LockAction {
    public static final int FIRST = 1;
    public static final int SECOND = 2;

    /** Reply 1: the key's validity window has passed. */
    public static final int KEYS_EXPIRED = FIRST;
    /** Reply 2: the lock did not accept the key. */
    public static final int KEYS_INVALID = SECOND;

    private LockAction() {
    }
}
