package se.dravavia.android.ble.settings;

/**
 * Authentication errors passed to AceCallback.onAuthError / onError. The codes start at 1 and are
 * the control replies of {@link LockAction}.
 */
public final class AuthError {
    public static final int KEYS_EXPIRED = LockAction.KEYS_EXPIRED;
    public static final int KEYS_INVALID = LockAction.KEYS_INVALID;

    private static final int[] VALUES = {KEYS_EXPIRED, KEYS_INVALID};

    private AuthError() {
    }

    public static int[] values() {
        return VALUES.clone();
    }
}
