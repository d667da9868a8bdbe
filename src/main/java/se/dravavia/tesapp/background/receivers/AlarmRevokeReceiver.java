/*
 * Passes an alarm-revoke broadcast to AlarmRevokeService, copying its AlarmNumber extra and
 * starting the service under a wake lock that the service releases with completeWakefulIntent once
 * its work ends.
 */
package se.dravavia.tesapp.background.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import se.dravavia.tesapp.background.services.AlarmRevokeService;

public class AlarmRevokeReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String alarmNumber = bundle.getString("AlarmNumber");
        Intent service = new Intent(context, AlarmRevokeService.class);
        service.putExtra("AlarmNumber", alarmNumber);
        startWakefulService(context, service);
    }
}
