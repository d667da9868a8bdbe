package se.dravavia.tesapp.activities.errors;

import android.content.Context;
import android.content.Intent;

import se.dravavia.tesapp.activities.LoginActivity;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.managers.ForegroundActivityTracker;

public final class LogoutAssistant {

    /**
     * Performs a logout by navigation to the login activity.
     */
    public static void logout(BaseActivity activity) {
        performLogout(activity, new Intent(activity, LoginActivity.class));
    }

    /**
     * Navigates to the login activity with a custom intent.
     *
     * @param intent A custom intent
     */
    public static void performLogout(BaseActivity activity, Intent intent) {
        timber.log.Timber.d("LogoutAssistant called, logging out via activity; %s", activity);
        // NEW_TASK together with CLEAR_TASK leaves the login activity as the only one in a fresh
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("logout", true);
        activity.startActivity(intent);
        // The "finish_activity" broadcast lets activities listening for it close as well.
        Intent finishIntent = new Intent();
        finishIntent.setAction("finish_activity");
        activity.sendBroadcast(finishIntent);
    }

    /**
     * Performs a logout and displays an error message to the user.
     *
     * @param activityTracker Used to start the login activity.
     */
    public static void logoutOnError(ForegroundActivityTracker activityTracker, Context context, Throwable error) {
        activityTracker.startActivity(createSessionErrorIntent(context, error));
    }

    /**
     * Creates an error intent.
     *
     * @param error Must be handled by {@link ErrorMessages#getErrorMessage(Context, Throwable)}
     */
    public static Intent createSessionErrorIntent(Context context, Throwable error) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Carries the flag and the message from ErrorMessages that the login screen receives for a
        // session error.
        intent.putExtra("throw_out", true);
        intent.putExtra("session_error_message", ErrorMessages.getErrorMessage(context, error));

        return intent;
    }
}
