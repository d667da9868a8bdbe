/*
 * Handles keep-alive and reconnect intents on a worker thread by checking network connectivity and
 * acquiring a wake lock when the network is down. Work happens only when the session preferences
 * report an active session and no required permission is missing; otherwise the intent is logged
 * and dropped. Dependencies are injected in onCreate, before any intent reaches onHandleIntent.
 */
package se.dravavia.tesapp.background.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import timber.log.Timber;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.errors.PermissionHelper;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.wakelock.WakeLockManager;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class KeepAliveService extends IntentService {

    private static final String ACTION_KEEP_ALIVE = "send_keep_alive";
    private static final String ACTION_RECONNECT = "send_reconnect";

    @Inject
    public WakeLockManager mobileInternetManager;

    @Inject
    public LoginManager sessionManager;

    @Inject
    public SessionUserPrefs loginManager;

    public KeepAliveService() {
        super("KeepAliveService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TESApp.getComponentApi().inject(this);
    }
    @Override
    protected void onHandleIntent(final Intent intent) {
        // Checked first, so without a session neither the permission check nor the connectivity
        // query runs.
        if(loginManager.hasSession()) {
            Timber.d("Got an intent to handle! Action: %s", intent.getAction());

            if(PermissionHelper.hasMissingPermissions(getApplicationContext())) {
                Timber.v("Permission not granted do nothing.");
            } else {
                // Both known actions run the same check; any other action is logged as unexpected
                // and ignored.
                switch (intent.getAction()) {
                    case ACTION_KEEP_ALIVE:
                        checkMobileInternet();
                        break;
                    case ACTION_RECONNECT:
                        checkMobileInternet();
                        break;
                    default:
                        Timber.wtf("Unknown intent %s", intent.getAction());
                        break;
                }
            }
        } else {
            Timber.v("We have no active session not handling intent.");
        }
    }

    /**
     * Acquires the wake lock only when the manager reports no network; a connected network leaves
     * any lock already held untouched.
     */
    private void checkMobileInternet() {
        boolean isConnected = mobileInternetManager.isNetworkConnected();

        Timber.i("Is Mobile Internet connected: %b", isConnected);

        if (!isConnected) {
            mobileInternetManager.acquireWakeLock();
        }
    }

    /**
     * Builds an explicit intent for this service with the reconnect action, for callers to start
     * or schedule so that the connectivity check runs.
     */
    public static Intent createReconnectIntent(Context context) {
        Intent intent = new Intent(context, KeepAliveService.class);
        intent.setAction(ACTION_RECONNECT);
        return intent;
    }

}
