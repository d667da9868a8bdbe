package se.dravavia.tesapp.background.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.tesapp.AlarmScheduler;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

/**
 * Fired by AlarmScheduler.schedulePresenceReminder for an accepted alarm that needs a presence.
 * While the alarm is still active and no presence is registered, it reminds the user and schedules
 * the next reminder until the repeat count runs out.
 */
public class PresenceReminderReceiver extends BroadcastReceiver {

    @Inject public AlarmPlayer alarmNotifier;
    @Inject public DataManager dataManager;
    @Inject public SessionUserPrefs loginSession;
    @Inject public AlarmScheduler alarmScheduler;

    @Override
    public void onReceive(Context context, Intent intent) {
        TESApp.getStaticComponent().inject(this);

        String alarmId = intent.getStringExtra(AlarmScheduler.ALARM_ID);
        int repeatCount = intent.getIntExtra(AlarmScheduler.REPEAT_COUNT, 0);

        if (alarmId != null && loginSession.hasSession() && dataManager.isUsable()) {
            Alarm alarm = dataManager.getAlarm(alarmId);
            if (alarm != null && isActive(alarm) && alarm.getTimePresence() == null) {
                alarmNotifier.notifyPresenceInAlarm(alarm.getPersonNameOrCode());
                // This reminder was one of repeatCount; the next one carries the rest.
                if (repeatCount > 1) {
                    alarmScheduler.schedulePresenceReminder(alarmId, repeatCount - 1);
                }
            }
        }
    }

    private static boolean isActive(Alarm alarm) {
        return alarm.getStatus() == AlarmStatus.Monitored || alarm.getStatus() == AlarmStatus.Assigned;
    }
}
