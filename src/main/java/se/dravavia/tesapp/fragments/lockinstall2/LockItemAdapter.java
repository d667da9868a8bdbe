/*
 * Binds LockDevice entries to two-line list rows, with the device name as the title and its
 * address as the subtitle.
 */
package se.dravavia.tesapp.fragments.lockinstall2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;

public final class LockItemAdapter extends ArrayViewAdapter<LockDevice, LockItemAdapter.ViewHolder> {
    public LockItemAdapter(Context context, final List<LockDevice> locks) {
        super(context, R.layout.list_item_two_lines, locks);
    }

    @Override
    public final ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.title = view.findViewById(R.id.item);
        holder.subtitle = view.findViewById(R.id.sub_item);

        return holder;
    }

    @Override
    public final void bindItem(LockDevice item, ViewHolder holder) {
        // A null or empty name falls back by type: GEARLOCK shows "Gearlock" and every other type
        // shows "CareLock".
        String name = TextUtils.isEmpty(item.name) ? (item.type == LockDevice.LockType.GEARLOCK ? "Gearlock" : "CareLock") : item.name;
        holder.title.setText(name);
        holder.subtitle.setText(item.address);
    }

    /**
     * Holds a row's title and subtitle views; createHolder fills them and bindItem writes to them.
     */
    public static final class ViewHolder {
        TextView title;
        TextView subtitle;
    }
}
