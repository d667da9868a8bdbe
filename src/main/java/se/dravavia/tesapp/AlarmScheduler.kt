/*
 * Schedules wake-up broadcasts to three receivers through AlarmManager, timed from elapsed
 * realtime and using delays read from SessionUserPrefs in minutes. The monitor reminder repeats
 * under the fixed request code 345, so cancelRepeatingAlarm can rebuild a matching PendingIntent
 * and cancel it. Presence and finish-presence reminders are one-shot alarms sent through
 * scheduleIntent. They carry their ids and repeat count as extras under the companion keys.
 */
package se.dravavia.tesapp

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import se.dravavia.tesapp.background.receivers.AlarmReminderReceiver
import se.dravavia.tesapp.background.receivers.FinishPresenceReminderReceiver
import se.dravavia.tesapp.background.receivers.PresenceReminderReceiver
import se.dravavia.tesapp.managers.login.SessionUserPrefs
import java.util.Random

class AlarmScheduler(
    private val context: Context,
    private val alarmManager: AlarmManager,
    private val session: SessionUserPrefs
) {

    /**
     * Extra keys under which the scheduled intents carry their values.
     */
    companion object {
        const val ALARM_ID = "ALARM_ID"
        const val REPEAT_COUNT = "REPEAT_COUNT"
        const val PRESENCE_ID = "PRESENCE_ID"
    }

    private val random = Random()

    fun scheduleRepeatingAlarm() {
        val intent = Intent(context, AlarmReminderReceiver::class.java)
        // Converts minutes to milliseconds: a timeout of 5 gives 300,000 ms, so the first
        // broadcast comes 5 minutes from now and then every 5 minutes.
        val monitorAlertSnoozeIntervalInMillis =
            (session.getMonitorReminderTimeout() * 1000 * 60)
        // Request code 345 with the same receiver intent makes a repeated call replace the
        // existing alarm rather than add a second one.
        val pendingIntent: PendingIntent =
            PendingIntent.getBroadcast(context, 345, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        alarmManager.setRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + monitorAlertSnoozeIntervalInMillis,
            monitorAlertSnoozeIntervalInMillis.toLong(),
            pendingIntent
        )
    }

    fun scheduleReminder(alarmId: String) {
        // Integer division: a duration of 60 and a frequency of 15 give 4 repeats, while 50 and 15
        // give 3. The frequency must be nonzero.
        val repeatCount = session.getPresenceReminderDuration() /
            session.getPresenceReminderFrequency()
        schedulePresenceReminder(alarmId, repeatCount)
    }

    fun schedulePresenceReminder(alarmId: String, repeatCount: Int) {
        val intent = Intent(context, PresenceReminderReceiver::class.java)
        intent.apply {
            putExtra(ALARM_ID, alarmId)
            putExtra(REPEAT_COUNT, repeatCount)
        }

        // The delay is frequency minutes times 60,000 as an Int, so frequencies up to 35,791
        // minutes fit.
        scheduleIntent(intent, session.getPresenceReminderFrequency() * 60 * 1000)
    }

    fun scheduleFinishPresenceReminder(presenceId: String?, alarmId: String?) {
        val intent = Intent(context, FinishPresenceReminderReceiver::class.java)

        intent.apply {
            putExtra(PRESENCE_ID, presenceId)
            putExtra(ALARM_ID, alarmId)
        }

        scheduleIntent(intent, session.getAckPresenceReminderFrequency() * 60 * 1000)
    }

    private fun scheduleIntent(intent: Intent, delay: Int) {
        // random request code keeps each reminder's PendingIntent distinct
        val deviceAlertHash = random.nextInt()

        val pendingIntent: PendingIntent =
            PendingIntent.getBroadcast(context, deviceAlertHash, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // From API 19 a plain set may be deferred by the system, so setExact keeps the reminder on
        // time. Older versions treat set as exact already.
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay,
                pendingIntent
            )
        } else {
            alarmManager.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay,
                pendingIntent
            )
        }
    }

    /**
     * Matching depends on the same receiver component and request code 345. Extras play no part in
     * the match.
     */
    fun cancelRepeatingAlarm() {
        val intent = Intent(context, AlarmReminderReceiver::class.java)
        val pendingIntent: PendingIntent =
            PendingIntent.getBroadcast(context, 345, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        alarmManager.cancel(pendingIntent)
    }
}
