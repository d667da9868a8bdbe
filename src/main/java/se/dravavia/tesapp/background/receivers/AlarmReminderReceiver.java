/*
 * On each broadcast, shows the alarm reminder message only when a user session exists, the data
 * manager is usable and at least one alarm has no presence recorded; in every other case it does
 * nothing.
 */
package se.dravavia.tesapp.background.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public class AlarmReminderReceiver extends BroadcastReceiver {

    @Inject public AlarmPlayer alarmNotifier;
    @Inject public DataManager dataManager;
    @Inject public SessionUserPrefs loginSession;


    @Override
    public void onReceive(Context context, Intent intent) {

        // Fills the injected fields, which stay null until this call runs, so it must come before
        // any of them is used.
        TESApp.getStaticComponent().inject(this);

        if(loginSession.hasSession() && dataManager.isUsable()) {
            long alarms = dataManager.getAlarmsWithoutPresenceCount();
            if (alarms > 0) {
                alarmNotifier.showMessage(R.string.alarm_reminder);
            }
        }


    }
}
