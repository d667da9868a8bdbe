package se.dravavia.tesapp.managers.ace;

import se.dravavia.android.ble.settings.AuthError;

/**
 * A zero entry means the auth error has no special case. Error codes start at 1, hence the minus
 * one.
 */
final class AuthErrorCases {

    // Maps authentication error codes to the cases handled in ConnectionCallback.onError.
    static final int[] authErrorMap = new int[AuthError.values().length];

    static {
        // Each mapping has its own catch, so a missing field skips only that entry and the other
        // still loads.
        try {
            authErrorMap[AuthError.KEYS_EXPIRED - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            authErrorMap[AuthError.KEYS_INVALID - 1] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
