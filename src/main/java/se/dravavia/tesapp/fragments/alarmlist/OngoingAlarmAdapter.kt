/*
 * Shows patient schedule entries as rows of the list_item_ongoing_alarm layout. createHolder looks
 * up the row's three text views and keeps them in a ViewHolder. bindItem then fills those views
 * from one entry: the name as alarm type, the performer's name through the executed_by string, and
 * the planned start as a time relative to now.
 */
package se.dravavia.tesapp.fragments.alarmlist

import android.content.Context
import android.view.View
import android.widget.TextView
import se.dravavia.dm80app.R
import se.dravavia.tesapp.tesrest.model.generaldata.PatientScheduleDto
import se.dravavia.tesapp.util.DateHelper
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter

class OngoingAlarmAdapter(context: Context, objects: List<PatientScheduleDto>)
    : ArrayViewAdapter<PatientScheduleDto, OngoingAlarmAdapter.ViewHolder>(context, R.layout.list_item_ongoing_alarm, objects) {

    class ViewHolder {
        /**
         * The fields are nullable because createHolder sets them after construction, and
         * findViewById gives null for a missing id; the ?. calls in bindItem then skip that view.
         */
        var time: TextView? = null
        var alarmType: TextView? = null
        var personName: TextView? = null
    }

    override fun createHolder(v: View): ViewHolder {
        val holder = ViewHolder()
        holder.time = v.findViewById<TextView>(R.id.time)
        holder.alarmType = v.findViewById<TextView>(R.id.alarm_type)
        holder.personName = v.findViewById<TextView>(R.id.person_name)
        return holder
    }

    override fun bindItem(item: PatientScheduleDto, holder: ViewHolder) {
        holder.alarmType?.text = item.name
        // If performer is null, null is passed as the format argument, and the row is still bound.
        holder.personName?.text = context.getString(R.string.executed_by, item.performer?.name)
        holder.time?.text = DateHelper.formatRelativeTimeFromNow(item.plannedStart, context.getString(R.string.now))
    }
}
