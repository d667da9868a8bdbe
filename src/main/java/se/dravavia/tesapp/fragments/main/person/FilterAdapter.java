package se.dravavia.tesapp.fragments.main.person;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;
import se.dravavia.tesapp.views.personinfo.FilterItem;

/**
 * Binds FilterItem rows into list_item_filter_lock. A value of -1 in icon or count means "no
 * value" and hides that view instead of showing it.
 */
public final class FilterAdapter extends ArrayViewAdapter {
    @Override
    public final void bindView(Object item, Object holder) {
        FilterItem filterItem = (FilterItem) item;
        ViewHolder viewholder = (ViewHolder) holder;
        // Update the holder value with the item properties
        viewholder.text.setText(filterItem.text);
        if(filterItem.icon == -1) {
            // INVISIBLE, so the icon still takes its space and text stays lined up with rows that
            // have an icon.
            viewholder.icon.setVisibility(View.INVISIBLE);
        }
        else {
            viewholder.icon.setImageResource(filterItem.icon);
            viewholder.icon.setVisibility(View.VISIBLE);
        }
        if(filterItem.count == -1L) {
            viewholder.count.setVisibility(View.INVISIBLE);
        }
        else {
            // The count is shown as a plain decimal, e.g. 12 becomes "12"; -1 never reaches this
            // line.
            viewholder.count.setText(String.format("%d", filterItem.count));
            viewholder.count.setVisibility(View.VISIBLE);
        }
    }

    public FilterAdapter(Context context, List<FilterItem> items)
    {
        super(context, R.layout.list_item_filter_lock, items);
    }

    @Override
    public final Object createHolder(View v)
    {
        // Create a new holder
        ViewHolder viewholder = new ViewHolder();
        //Retrieve the assets of the item
        viewholder.text = (TextView) v.findViewById(R.id.text);
        // The ids must exist in list_item_filter_lock, or bindView fails when it dereferences the
        // holder fields.
        viewholder.icon = (ImageView) v.findViewById(R.id.icon);
        viewholder.count = (TextView) v.findViewById(R.id.count);

        return viewholder;
    }

    public final class ViewHolder
    {
        public TextView text;
        public ImageView icon;
        public TextView count;
    }
}
