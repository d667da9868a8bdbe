/*
 * Binds AlarmItem rows into list_item_settings views. createHolder looks up the title and icon
 * views once per row view, and bindView casts the item and holder back and fills them in.
 */
package se.dravavia.tesapp.fragments.settings;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;
import se.dravavia.tesapp.views.personinfo.AlarmItem;

public final class SettingsAdapter extends ArrayViewAdapter {
    public SettingsAdapter(Context context, List<AlarmItem> data) {
        super(context, R.layout.list_item_settings, data);
    }

    @Override
    public Object createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.titleText = view.findViewById(R.id.settings_text);
        holder.iconView = view.findViewById(R.id.settings_list_imageview);
        holder.root = view;
        return holder;
    }

    @Override
    public void bindView(Object item, Object holder) {
        AlarmItem alarmItem = (AlarmItem) item;
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.titleText.setText(alarmItem.titleRes);
        viewHolder.iconView.setImageResource(alarmItem.iconRes);
        // The icon shows only for checked rows. INVISIBLE rather than GONE keeps the icon's space,
        // so checked and unchecked rows keep the same layout.
        viewHolder.iconView.setVisibility(alarmItem.checked ? View.VISIBLE : View.INVISIBLE);
    }

    public final class ViewHolder {
        TextView titleText;
        ImageView iconView;
        View root;
    }
}
