package se.dravavia.tesapp.activities.errors;

import android.app.Activity;
import android.content.Intent;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.LssActivity;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.util.ActivityResolver;

public final class Navigator {
    private AccessControl access;
    private LoginManager loginManager;

    public Navigator(AccessControl accessControl, LoginManager loginManager) {
        this.access = accessControl;
        this.loginManager = loginManager;
    }

    /**
     * Navigates to the home activity of the user's modules and roles, and finishes the
     * current activity when the alarm module is accessible or the current activity is
     * MainActivity or LssActivity. Logs out if no home activity fits.
     */
    public final void navigate(BaseActivity currentActivity) {
        // The current activity is finished first when the alarm module is accessible or when it is
        // MainActivity or LssActivity. Otherwise it stays under whatever comes next.
        if (access.hasModuleAccess(Module.Alarm) ||
                currentActivity instanceof MainActivity ||
                currentActivity instanceof LssActivity) {
            currentActivity.finish();
        }
        // Without a home activity for the user's modules and roles, the user sees an error and is logged out.
        boolean hasAnyPermission = navigateHome(currentActivity);
        if (!hasAnyPermission) {
            timber.log.Timber.w("Seems like we are trying to navigate with no known permissions?");
            currentActivity.showError(R.string.login_no_permissions);
            loginManager.logout();
        }
    }

    /**
     * @return True if a home activity fits the user's modules and roles.
     */
    private boolean navigateHome(BaseActivity currentActivity) {
        Class home = ActivityResolver.resolveHomeActivity(access);
        if (home != null) {
            startActivityRestarting(currentActivity, home);
            return true;
        }
        return false;
    }

    /**
     * Starts the given activity, also propagates the "intent_restarted" extra along, if any,
     * removing it from the current activity's intent.
     */
    private static <T extends BaseActivity> void startActivityRestarting(Activity currentActivity, Class<T> clazz) {
        final Intent bootIntent = new Intent(currentActivity, clazz);
        // If the target is already in the task, CLEAR_TOP removes the activities above it instead
        // of stacking a new copy.
        bootIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (currentActivity.getIntent().hasExtra("intent_restarted")) {
            bootIntent.putExtra("intent_restarted", currentActivity.getIntent()
                    .getBooleanExtra("intent_restarted", false));
            // Removed so the flag is passed on only once.
            currentActivity.getIntent().removeExtra("intent_restarted");
        }
        currentActivity.startActivity(bootIntent);
    }
}
