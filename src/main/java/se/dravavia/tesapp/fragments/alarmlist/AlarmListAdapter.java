/*
 * Shows each Alarm as one list row with three text fields: createHolder looks up the row's type,
 * name and time views once per inflated row, and bindItem fills them for each alarm. The row
 * layout is list_item_ongoing_alarm, passed to ArrayViewAdapter in the constructor.
 */
package se.dravavia.tesapp.fragments.alarmlist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;

public final class AlarmListAdapter extends ArrayViewAdapter {

    @Override
    public final void bindItem(Object item, Object holder) {
        // Both casts assume the item is an Alarm from the constructor's list and the holder came
        // from createHolder.
        Alarm alarm = (Alarm) item;
        AlarmViewHolder viewHolder = (AlarmViewHolder) holder;
        viewHolder.typeText.setText(alarm.getTypeDescription());
        // The row reads as "<person name or code> (<code>)", so the alarm code appears inside the
        // parentheses in every case.
        viewHolder.nameText.setText(String.format("%s (%s)", alarm.getPersonNameOrCode(),
                alarm.getCode()));
        // The localized R.string.now text goes to DateHelper as the second argument along with the
        // receive time.
        String time = DateHelper.formatRelativeTime(
                alarm.getTimeReceived(), getContext().getString(R.string.now));
        viewHolder.timeText.setText(time);
    }

    public AlarmListAdapter(Context context, List<Alarm> objects) {
        super(context, R.layout.list_item_ongoing_alarm, objects);
    }

    @Override
    public final Object createHolder(View view) {
        AlarmViewHolder viewHolder = new AlarmViewHolder();
        viewHolder.timeText = (TextView) view.findViewById(R.id.time);
        viewHolder.typeText = (TextView) view.findViewById(R.id.alarm_type);
        viewHolder.nameText = (TextView) view.findViewById(R.id.person_name);
        return viewHolder;
    }

    /**
     * The fields are package-private so bindItem can write to the views that createHolder found,
     * without a second lookup.
     */
    public static final class AlarmViewHolder {
        TextView timeText;
        TextView typeText;
        TextView nameText;
    }


}
