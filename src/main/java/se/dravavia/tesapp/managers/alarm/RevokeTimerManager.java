package se.dravavia.tesapp.managers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import se.dravavia.tesapp.background.receivers.AlarmRevokeReceiver;

/**
 * Keeps one request code per alarm ID so that its scheduled revoke PendingIntent can be rebuilt
 * and cancelled.
 */
public final class RevokeTimerManager {

    AlarmManager alarmManager;
    /**
     * Maps alarm ID to request code. While an entry exists, handleAlarms does not schedule another
     * timer or sound for that alarm.
     */
    HashMap<String, Integer> pendingRevokes;
    private int requestCounter;

    public RevokeTimerManager(AlarmManager alarmManager) {
        this.alarmManager = alarmManager;
        this.pendingRevokes = new HashMap<>();
    }

    /**
     * Deregisters the pending revoke intent of an alarm from the alarm manager.
     *
     * @param alarmId Id of the alarm to cancel timer for.
     */
    public void cancelRevokeTimer(Context context, String alarmId) {
        timber.log.Timber.d("Cancel revoke timer for %s", alarmId);

        //Remove the pending revoke
        Integer pendingRevokeIntegerRequest = removePendingRevoke(alarmId);

        //Check if there is a pending revoke intent in the AlarmManager
        if (pendingRevokeIntegerRequest != null) {
            // The intent is rebuilt with the same receiver and request code so that cancel matches
            // it. Extras take no part in PendingIntent matching.
            PendingIntent revokeIntent = createRevokeIntent(context,
                    pendingRevokeIntegerRequest, alarmId);
            alarmManager.cancel(revokeIntent);
        }
    }

    final int nextRequestCode() {
        //Wrap the request code around at 30000
        if (requestCounter >= 30000) {
            requestCounter = 0;
        }
        // Returns the current value, then increments it.
        return requestCounter++;
    }

    //The requestCode is used to uniquely identify every AlarmManager pending intent
    static PendingIntent createRevokeIntent(Context context, int requestCode, String alarmId) {
        Intent intent = new Intent(context, AlarmRevokeReceiver.class);
        intent.putExtra("AlarmNumber", alarmId);
        PendingIntent revokeIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        return revokeIntent;
    }

    /**
     * @return previous request code for given alarm id, or null if there was none
     */
    public Integer removePendingRevoke(String alarmId) {
        return pendingRevokes.remove(alarmId);
    }

}
