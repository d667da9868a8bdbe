/*
 * Ties each screen to the login session. onResume forces a logout to the login screen when the
 * session or data is not usable; otherwise it may show an inactivity lock screen and then calls
 * applyAppRestrictions. onPause records the last activity time unless the lock screen is up, and
 * calls onSessionPaused only when the last resume found a valid session. The lock screen calls
 * back into login or switchUser. A receiver registered in onCreate and unregistered in onDestroy
 * finishes the activity on a "finish_activity" broadcast.
 */
package se.dravavia.tesapp.activities.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.LoginActivity;
import se.dravavia.tesapp.activities.errors.LogoutAssistant;
import se.dravavia.tesapp.fragments.lockscreen.LockScreenFragment;
import se.dravavia.tesapp.managers.login.LoginManager;
import timber.log.Timber;

/**
 * Extension of {@link BaseActivity}.
 * <p>
 *   Handles inactivity and login dialogs (showing and ending them in the right time).
 * </p>
 *
 */
public abstract class SessionActivity extends BaseActivity implements
        LockScreenFragment.LockScreenPresenter {

    /**
     * Recomputed on each resume; onPause uses it so subclass pause cleanup runs only after a
     * resume that found a valid session.
     */
    public boolean sessionValid;
    /**
     * True while the lock screen is up; it freezes the last activity time and makes onNewIntent
     * show a warning.
     */
    private boolean dialogShown = false;

    private LockScreenFragment inactivityDialog;

    private FinishActivityReceiver finishReceiver = new FinishActivityReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(finishReceiver, new IntentFilter("finish_activity"));

    }

    /**
     * Override this method to request to skip the session check. Skipping the check means that
     * the inactivity dialog will not be shown on resume.
     *
     * @return true if we should check the session
     */
    protected boolean isSessionCheckEnabled() {
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();

        // While locked the stored time is kept, so the inactivity period is not restarted by
        // pausing.
        if (!dialogShown) {
            loginManager.updateLastActivity();
        }

        if (sessionValid) {
            onSessionPaused();
        }
    }

    /**
     * calls when current instance of SessionActivity is in onPause() and sessionValid is true
     */
    protected void onSessionPaused() {
    }

    @Override public final void onResume() {
        super.onResume();

        sessionValid = loginManager.hasSession() && dataManager.isUsable();


        if (sessionValid) {
            if (isSessionCheckEnabled()) {
                // Lock when the inactivity time has passed or the clock is before the last activity
                boolean lockEnabled = loginManager.isInactivityLockEnabled();
                // A last activity time of 0 means none is recorded, and no lock is shown.
                boolean hasLastActivity = loginManager.getLastActivity() > 0L;
                boolean clockSetBack = System.currentTimeMillis() < loginManager.getLastActivity();
                // The timeout is multiplied by 1000 to compare in milliseconds; e.g. a timeout of
                // 300 with 400000 ms elapsed gives 400000 > 300000, so the screen locks.
                boolean timedOut = System.currentTimeMillis() - loginManager.getLastActivity()
                        > loginManager.getInactivityTimeout() * 1000;
                if (lockEnabled && hasLastActivity && (clockSetBack || timedOut) && !dialogShown) {
                    dialogShown = true;
                    inactivityDialog = LockScreenFragment.newInstance(
                            loginManager.getName());
                    showDialogFragment(inactivityDialog);
                }
            }
            // Runs even when the lock screen has just been shown.
            applyAppRestrictions();
        } else {
            Timber.w(new InvalidSessionException(), "Somethings wrong, forcing logout. " +
                            "Session: %b DataManager: %b ",
                    loginManager.hasSession(),
                    dataManager.isUsable()
            );

            Intent intent = new Intent(this, LoginActivity.class);

            intent.putExtra("session_error_message", R.string.session_issue);

            // The intent passed to performLogout carries the session error message for the login
            // screen.
            LogoutAssistant.performLogout(this, intent);
        }
    }

    /**
     * Called on resume when the session is valid.
     */
    protected void applyAppRestrictions() {

    }

    /**
     * Login on LockScreenFragment.
     */
    @Override
    public final void login(String password) {

        LoginManager sessionHandler = appComponent.getLoginService();
        boolean successful;
        // The password is checked in the current login mode; success closes the lock screen and
        // clears dialogShown, failure shows the username or password error to match that mode.
        successful = sessionHandler.session.checkCredentials(password,
                sessionHandler.settings.isExternalLogin());

        if (successful) {
            inactivityDialog.dismiss();
            dialogShown = false;
        } else {
            showError(TESApp.getComponent().getApplicationSettings().isExternalLogin() ?
                    R.string.inactivity_invalid_username :
                    R.string.inactivity_invalid_password);
        }
        hideKeyboard();
    }

    @Override
    public final void switchUser() {
        LogoutAssistant.logout(this);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Without a usable session a new intent is dropped; while locked it only raises a warning.
        if (loginManager.hasSession() && dataManager.isUsable()) {
            if (dialogShown) {
                showWarning(R.string.rfid_not_now);
            } else {
                super.onNewIntent(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    public final class FinishActivityReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_activity")) {
                finish();
            }
        }
    }
}
