package se.dravavia.tesapp.managers.login

import android.app.IntentService
import android.content.Intent
import java.util.Calendar
import se.dravavia.tesapp.TESApp
import se.dravavia.tesapp.data.DataManager
import se.dravavia.tesapp.data.models.ScheduleVisit
import se.dravavia.tesapp.managers.AlarmPlayer

/**
 * Checks whether any planned visit not yet started is past its start by the reminder delay and, if so,
 * sounds the alarm to remind the user.
 */
class VisitCheckService : IntentService("VisitCheckService") {

    private lateinit var dataManager: DataManager
    private lateinit var soundManager: AlarmPlayer

    override fun onCreate() {
        super.onCreate()
        dataManager = TESApp.getComponent().getDataManager()
        soundManager = TESApp.getComponent().getSessionManager()
    }

    override fun onHandleIntent(intent: Intent?) {
        // Falls back to a 5-minute reminder delay when the scheduler did not put the extra on the
        // intent.
        val visitReminderDelay = intent!!.getIntExtra(VisitAlarmScheduler.VISIT_REMINDER_DELAY, 5)

        // The visit query and the alarm both run on the data manager's thread, not on this
        // service's worker thread.
        dataManager.runOnDataManagerThread {
            if (hasStartedVisits(visitReminderDelay)) {
                soundManager.notifyVisitCheck()
            }
        }
    }

    /**
     * Fetches started scheduled visits and determines from the offset delay (minutes) whether any of them
     * started longer ago than the delay
     */
    private fun hasStartedVisits(delayMinutes: Int): Boolean {
        val scheduledVisits =
                dataManager.scheduledVisitsFilterStarted.filter { scheduledVisit: ScheduleVisit ->
                    val startTimeCal = Calendar.getInstance()
                    startTimeCal.time = scheduledVisit.startDateTime
                    // A visit started at 10:00 with a 5-minute delay gives 10:05; it counts only
                    // once the current time is strictly after 10:05.
                    startTimeCal.add(Calendar.MINUTE, delayMinutes)
                    startTimeCal.time < Calendar.getInstance().time
                }

        // One overdue started visit is enough to sound the alarm.
        return scheduledVisits.isNotEmpty()
    }

}
