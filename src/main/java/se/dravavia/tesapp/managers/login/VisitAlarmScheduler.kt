/*
 * Schedules a repeating alarm that wakes the device and starts VisitCheckService with the reminder
 * delay as an extra, and it can cancel that alarm. Both synchronized methods share the stored
 * PendingIntent, so each new schedule first cancels the alarm set before it.
 */
package se.dravavia.tesapp.managers.login

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock

/**
 * Handles scheduling alarm that checks started visits
 */
class VisitAlarmScheduler(private val context: Context) {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private var alarmIntent: PendingIntent? = null

    @Synchronized
    fun scheduleVisitCheck(alarmInterval: Int, visitReminderDelay: Int) {
        cancelAlarm()

        val intent = Intent(context, VisitCheckService::class.java)
        intent.putExtra(VISIT_REMINDER_DELAY, visitReminderDelay)

        // The fixed request code with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and
        // replaces its delay extra.
        alarmIntent = PendingIntent.getService(context, VISIT_CHECK_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Converts minutes to milliseconds as a Long, so 5 gives 300000.
        val intervalMillis = alarmInterval * 60L * 1000L
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, alarmIntent)
    }

    @Synchronized
    fun cancelAlarm() {
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent)
        }
    }

    companion object {
        const val VISIT_REMINDER_DELAY = "VISIT_REMINDER_DELAY"
        private const val VISIT_CHECK_REQUEST_CODE = 346
    }
}
