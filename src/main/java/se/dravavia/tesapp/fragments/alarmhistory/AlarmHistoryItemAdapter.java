/*
 * Binds one alarm per row of the alarm history lists, keeping each row's views in a ViewHolder
 * built by createHolder and filled by bindItem through ArrayViewAdapter.
 */
package se.dravavia.tesapp.fragments.alarmhistory;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;

public final class AlarmHistoryItemAdapter extends ArrayViewAdapter {
    @Override
    public final void bindItem(Object rowItem, Object rowHolder) {
        Alarm item = (Alarm) rowItem;
        ViewHolder holder = (ViewHolder) rowHolder;
        // Spaces in the formatted time become line breaks, so a value such as "12/3 10:15" shows
        // on two lines.
        String time =
                DateHelper.formatDateOrTime(item.getTimeAcknowledged()).replace(" ", "\n");

        holder.timeView.setText(time);
        holder.typeView.setText(item.getTypeDescription());

        // When getPersonNameOrCode falls back to the code, only "(code)" is shown; otherwise the
        // row reads "name (code)".
        if (item.getPersonNameOrCode().equals(item.getCode())) {
            holder.nameView.setText(String.format("(%s)", item.getCode()));
        } else {
            holder.nameView.setText(String.format("%s (%s)", item.getPersonName(), item.getCode()));
        }

        // Both branches set visibility because row views are reused, so an icon hidden for a
        // rejected alarm must be shown again for the next alarm bound there.
        if (item.getStatus().equals(AlarmStatus.Rejected)) {
            holder.infoView.setVisibility(View.GONE);
        } else {
            holder.infoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final Object createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.timeView = (TextView) view.findViewById(R.id.time);
        holder.typeView = (TextView) view.findViewById(R.id.alarm_type);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.infoView = (ImageView) view.findViewById(R.id.info);
        return holder;
    }

    public AlarmHistoryItemAdapter(Context context) {
        super(context, R.layout.list_item_alarm_history);
    }

    public static final class ViewHolder {
        TextView timeView;
        TextView typeView;
        TextView nameView;
        ImageView infoView;
    }
}
