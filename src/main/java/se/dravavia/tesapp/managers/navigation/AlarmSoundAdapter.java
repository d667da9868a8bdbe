/*
 * Shows a list of AlarmSound items, one row per item, by giving the row layout to its
 * ArrayViewAdapter superclass and overriding two steps. createHolder looks up a row's priority
 * text, silent-hours text and type icon once and keeps them in a holder. bindView then fills that
 * holder from one item.
 */
package se.dravavia.tesapp.managers.navigation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.AlarmSound;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;

public final class AlarmSoundAdapter extends ArrayViewAdapter<AlarmSound, AlarmSoundAdapter.AlarmSoundViewHolder> {
    public AlarmSoundAdapter(Context context, List<AlarmSound> list) {
        super(context, R.layout.list_item_alarm_sound, list);
    }

    @Override public final AlarmSoundViewHolder createHolder(View view) {
        AlarmSoundViewHolder vh = new AlarmSoundViewHolder();
        vh.priorityText = (TextView) view.findViewById(R.id.alarm_priority);
        vh.silentHoursText = (TextView) view.findViewById(R.id.alarm_silent_hours);
        vh.alarmTypeIcon = (ImageView) view.findViewById(R.id.alarm_type);
        return vh;
    }

    @Override public final void bindView(AlarmSound item, AlarmSoundViewHolder vh) {
        // Set the priority text
        vh.priorityText.setText(getContext().getString(R.string.alarm_sound_priority, item.getPriority()));

        // Set the alarm type icon
        int alarmType;
        // Chooses one of four icons from the two flags. Neither flag gives the off icon and both
        // give the combined icon; otherwise the one flag that is set decides. The both-set test
        // has to come before the single-flag tests, or the combined icon would never be picked.
        if (!item.isSound() && !item.isVibration()) {
            alarmType = R.drawable.ic_alarm_off;
        }else if (item.isSound() && item.isVibration()) {
            alarmType = R.drawable.ic_alarm_sound_vibration;
        }else if (item.isSound()) {
            alarmType = R.drawable.ic_alarm_sound;
        } else {
            alarmType = R.drawable.ic_alarm_vibration;
        }
        vh.alarmTypeIcon.setImageResource(alarmType);

        // Set the silent hours text
        if (item.isSound() && item.isSilentHoursEnabled() && item.getStartOff() != null) {
            // Silent hours appear only for sound alarms that have the feature enabled and a
            // non-null start time. Visibility is set in both branches, so each bind decides it
            // fully whatever an earlier bind left.
            vh.silentHoursText.setVisibility(View.VISIBLE);

            vh.silentHoursText.setText(getContext().getString(R.string.silent_hours,
                    DateHelper.formatTime(item.getStartOff()),
                    DateHelper.formatTime(item.getEndOff())));
        }else {
            vh.silentHoursText.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the three child views found in createHolder, so bindView can set them without
     * searching the row again.
     */
    public static final class AlarmSoundViewHolder {
        TextView priorityText;
        TextView silentHoursText;
        ImageView alarmTypeIcon;
    }
}
