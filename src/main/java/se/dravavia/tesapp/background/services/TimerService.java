/*
 * Turns the periodic polling of RequestMessageService on or off according to a START boolean extra
 * on each intent. Start and stop build the same PendingIntent, so a stop cancels the alarm a start
 * registered.
 */
package se.dravavia.tesapp.background.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Creates an {@link PendingIntent} to make scheduled requests for new messages.
 * Starts the period requests if set to true later stops them
 */
public class TimerService extends IntentService {

    private AlarmManager alarmManager;
    private Context context;

    public TimerService() {
        super("TimerService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        context = getApplicationContext();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // A missing START extra reads as false and so cancels the alarm.
        if (intent.getExtras().getBoolean("START")) {
            PendingIntent pendingIntent = createPendingIntent(RequestMessageService.class);
            // A trigger time of 0 on the elapsed clock is already past, so the first run comes as
            // soon as the system allows, then about every fifteen minutes, waking the device if
            // asleep.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    0, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
        } else {
            alarmManager.cancel(createPendingIntent(RequestMessageService.class));
        }

    }

    private PendingIntent createPendingIntent(final Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent, which lets
        // cancel find the one created on start.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
