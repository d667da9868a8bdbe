package se.dravavia.tesapp.background.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.views.dialogs2.Toaster;

public class ForwardAlarmRevokeReceiver extends BroadcastReceiver {


    /**
     * This method is called when the BroadcastReceiver is receiving an Intent
     * broadcast.
     *
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String AlarmNumber = intent.getStringExtra("AlarmNumber");

        final Toaster userMessagePresenter = TESApp.getStaticComponent().getViewFactory();
        final DataManager dataManager = TESApp.getStaticComponent().getDataManager();
        if(dataManager.isUsable()) {
            ColleagueInfo info = dataManager.getForwardedAlarmColleague(AlarmNumber);
            if (info != null) {
                dataManager.removeForwardedAlarm(AlarmNumber);
                userMessagePresenter.showFormatted(R.string.alarm_forward_timeout,
                        R.drawable.rounded_corner_blue_bg, R.color.black, info.getName());
            }
        }
    }
}
