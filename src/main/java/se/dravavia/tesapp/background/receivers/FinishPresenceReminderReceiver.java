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
import se.dravavia.tesapp.data.models.Presence;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

/**
 * Fired by AlarmScheduler.scheduleFinishPresenceReminder after a presence was started, either in
 * an alarm (ALARM_ID) or on its own (PRESENCE_ID). While that presence is still open, it reminds
 * the user to finish it and schedules the next reminder.
 */
public class FinishPresenceReminderReceiver extends BroadcastReceiver {

    @Inject public AlarmPlayer alarmNotifier;
    @Inject public DataManager dataManager;
    @Inject public SessionUserPrefs loginSession;
    @Inject public AlarmScheduler alarmScheduler;

    @Override
    public void onReceive(Context context, Intent intent) {
        TESApp.getStaticComponent().inject(this);

        String presenceId = intent.getStringExtra(AlarmScheduler.PRESENCE_ID);
        String alarmId = intent.getStringExtra(AlarmScheduler.ALARM_ID);

        if (!loginSession.hasSession() || !dataManager.isUsable()) {
            return;
        }

        boolean stillOpen = false;
        if (alarmId != null) {
            // A presence in an alarm lasts until the alarm is acknowledged.
            Alarm alarm = dataManager.getAlarm(alarmId);
            if (alarm != null && alarm.getTimePresence() != null
                    && (alarm.getStatus() == AlarmStatus.Monitored || alarm.getStatus() == AlarmStatus.Assigned)) {
                String firstName = alarm.getPerson() != null ? alarm.getPerson().getFirstName() : null;
                alarmNotifier.notifyFinishPresenceOngoingAlarm(
                        firstName != null ? firstName : alarm.getPersonNameOrCode());
                stillOpen = true;
            }
        } else if (presenceId != null) {
            Presence presence = dataManager.getPresenceById(presenceId);
            if (presence != null && presence.getPresenceState() != Presence.PRESENCE_STOP) {
                alarmNotifier.notifyFinishPresence(presence.getPresence());
                stillOpen = true;
            }
        }

        if (stillOpen) {
            alarmScheduler.scheduleFinishPresenceReminder(presenceId, alarmId);
        }
    }
}
