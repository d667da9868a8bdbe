/*
 * Adapts the drawer's DrawerItem list to drawer_list_item rows: createHolder looks up a row's
 * title and icon views once, and bindView fills them from the item's string and drawable resource
 * ids.
 */
package se.dravavia.tesapp.views.drawer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;

public final class DrawerListAdapter extends ArrayViewAdapter<DrawerItem, DrawerListAdapter.ViewHolder> {

    public DrawerListAdapter(Context context, List<DrawerItem> data) {
        super(context, R.layout.drawer_list_item, data);
    }

    @Override
    public final ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.iconView = (ImageView) view.findViewById(R.id.icon);
        return holder;
    }

    @Override
    public final void bindView(DrawerItem item, ViewHolder holder) {
        // Both values are resource ids, which DrawerItem defaults to the alarm history title and
        // icon.
        holder.titleView.setText(item.titleRes);
        holder.iconView.setImageResource(item.iconRes);
    }

    public static final class ViewHolder {
        TextView titleView;
        ImageView iconView;
    }

}
