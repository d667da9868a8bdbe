/*
 * Ends the login session around device power cycles, using a flag stored in ApplicationSettings to
 * tell a boot that followed a shutdown broadcast from one that did not.
 */
package se.dravavia.tesapp.background.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import timber.log.Timber;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.managers.login.LoginManager;

public class BootReceiver extends BroadcastReceiver {

    @Inject public LoginManager loginManager;
    @Inject public ApplicationSettings applicationSettings;

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.wtf("BootReceiver onReceive");
        TESApp.getComponent().inject(this);
        if(intent.getAction().equals(Intent.ACTION_SHUTDOWN)){
            loginManager.destroySession();
            applicationSettings.setShutdownIntentReceived(true);
        } else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // A boot where isShutdown() reports false destroys the session here; in either case
            // the flag is reset to false before the next power cycle.
            if(!applicationSettings.isShutdown()) {
                loginManager.destroySession();
            }
            applicationSettings.setShutdownIntentReceived(false);
        }
    }
}
