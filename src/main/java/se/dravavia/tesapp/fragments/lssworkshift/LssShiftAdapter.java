/*
 * Fills each list row with an LssShift's type and time range, and colours the row red when the
 * shift overlaps any other shift in the same adapter. createHolder looks up the row's views once
 * and keeps them in a ShiftViewHolder. bindItem then writes into that holder for each item. The
 * editHidden flag is set from outside this class and hides the edit icon on rows bound after it is
 * set.
 */
package se.dravavia.tesapp.fragments.lssworkshift;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.LssShift;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;

public final class LssShiftAdapter extends ArrayViewAdapter {
    /**
     * Uses the weekday-and-24-hour pattern in the device's configured locale, so a start prints
     * like "Mon 08:00".
     */
    private SimpleDateFormat timeFormat;
    /**
     * Package-visible so the fragment can set it. bindItem only ever hides the edit button, never
     * shows it again.
     */
    boolean editHidden;

    public LssShiftAdapter(Context context) {
        super(context, R.layout.list_item_lss_shift);
        timeFormat = DateHelper
                .newDateFormatForLocale("EEE HH:mm", context.getResources().getConfiguration().locale);
    }

    @Override
    public void bindItem(Object model, Object holder) {
        LssShift shift = (LssShift) model;
        boolean overlap = false;
        ((ShiftViewHolder)holder).typeView.setText(shift.getType());

        // For a same-day shift only the end time goes through DateHelper.formatTime instead of
        // timeFormat. A shift over midnight, such as 22:00 Monday to 06:00 Tuesday, prints both
        // ends with timeFormat: "Mon 22:00 - Tue 06:00".
        if (DateHelper.isSameDay(shift.getFrom(), shift.getTo())) {
            // from-to
            ((ShiftViewHolder)holder).timeView.setText(String.format("%1$s - %2$s",
                    timeFormat.format(shift.getFrom()),
                    DateHelper.formatTime(shift.getTo())));
        } else {
            ((ShiftViewHolder)holder).timeView.setText(String.format("%1$s - %2$s",
                    timeFormat.format(shift.getFrom()),
                    timeFormat.format(shift.getTo())));
        }

        if (editHidden) {
            ((ShiftViewHolder)holder).editButton.setVisibility(View.GONE);
        }

        // This checks the row against every item, so each bind costs O(n). The row counts as
        // overlapping when it overlaps another shift (LssShift.overlaps). The
        // != check compares references, so an equal but separate object still counts as "another".
        for (int i=0; i<getCount(); i++) {
            LssShift other = (LssShift) getItem(i);
            if (shift != other && shift.overlaps(other)) {
                overlap = true;
                break;
            }
        }

        // Both branches set the background, so a recycled row that was red turns white again when
        // its new shift has no overlap.
        if (overlap) {
            ((ShiftViewHolder)holder).itemView.setBackgroundResource(R.color.transparent_red);
        } else {
            ((ShiftViewHolder)holder).itemView.setBackgroundResource(R.color.white);
        }
    }

    @Override
    public Object createHolder(View view) {
        ShiftViewHolder holder = new ShiftViewHolder(view);
        holder.typeView = (TextView) view.findViewById(R.id.lss_shift_type);
        holder.timeView = (TextView) view.findViewById(R.id.lss_shift_time);
        holder.editButton = (ImageView) view.findViewById(R.id.lss_edit_shift);

        return holder;
    }

    /**
     * Holds the views found once in createHolder, so bindItem can reach them without calling
     * findViewById again.
     */
    public final static class ShiftViewHolder {
        final View itemView;
        TextView typeView;
        TextView timeView;
        ImageView editButton;
        public ShiftViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
