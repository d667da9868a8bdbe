/*
 * Handles a revoke-timer expiry for one alarm, which the AlarmNumber extra names. The check and
 * the status change run on the data manager's thread, and the wake lock taken by
 * AlarmRevokeReceiver is released when that work ends. The alarm is revoked only when a session
 * exists and its timeout has nearly passed.
 */
package se.dravavia.tesapp.background.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import javax.inject.Inject;

import timber.log.Timber;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.background.receivers.AlarmRevokeReceiver;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.alarm.RevokeTimerManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AlarmRevokeService extends IntentService {

    @Inject public DataManager dataManager;
    @Inject public SessionUserPrefs loginSession;
    @Inject public AlarmPlayer alarmNotifier;
    @Inject public RevokeTimerManager alarmForwardManager;


    public AlarmRevokeService() {
        super("AlarmRevokeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        TESApp.getComponentApi().inject(this);

        Bundle bundle = intent.getExtras();

        final String alarmId = bundle.getString("AlarmNumber");
        Timber.d("Handle alarm revoke intent for alarm = %s", alarmId);
        // Releasing the wake lock in finally means it is not left held when revokeAlarm throws.
        dataManager.runOnDataManagerThread(() -> {
            try {
                revokeAlarm(alarmId);
            } finally {
                AlarmRevokeReceiver.completeWakefulIntent(intent);
            }
        });

    }

    private void revokeAlarm(String alarmId) {

        if(loginSession.hasSession() && dataManager.isUsable()) {
            Alarm alarm = dataManager.getAlarm(alarmId);

            // Allows a five-second early margin: with a 60-second timeout, the alarm is revoked
            // once 55,000 ms have passed since it was received, and an earlier firing leaves it
            // untouched.
            if (alarm != null && (System.currentTimeMillis() - alarm.getTimeReceived().getTime()) >= (alarm.getRevokeTimeout() - 5L) * 1000L ) {
                dataManager.saveAlarmStatus(alarm, AlarmStatus.Revoked);
                alarmForwardManager.removePendingRevoke(alarmId);
                alarmNotifier.stopSound(alarm.getID());
            }
        }

    }
}
