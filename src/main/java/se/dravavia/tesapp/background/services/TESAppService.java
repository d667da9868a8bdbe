/*
 * Sticky, unbound foreground service: onCreate promotes it with a launch notification built from
 * the current status text and then shows the status notification, while onStartCommand only asks
 * the system to restart it if killed.
 */
package se.dravavia.tesapp.background.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.managers.NotificationHelper;

public class TESAppService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationHelper notificationHelper = TESApp.getComponent().getNetworkManager();

        startForeground(1338, notificationHelper.buildLaunchNotification(notificationHelper.getStatusText()));

        notificationHelper.showStatusNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent paramIntent, int flags, int startId) {
        return START_STICKY;
    }
}
