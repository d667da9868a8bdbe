/*
 * Base ArrayAdapter that inflates one layout per row, caches a holder made by the subclass in the
 * row's tag, and hands each item with its holder to bindItem.
 */
package se.dravavia.tesapp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class ArrayViewAdapter<T, Y> extends ArrayAdapter<T> {

    private int layoutId;

    public ArrayViewAdapter(Context context, int layoutId, List<T> list) {
        super(context, layoutId, list);

        this.layoutId = layoutId;
    }

    public ArrayViewAdapter(Context context, int layoutId) {
        super(context, layoutId);

        this.layoutId = layoutId;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Only new rows are inflated and get a holder; recycled rows keep theirs. A binder must
        // therefore set every field it uses, or values from another item stay.
        if (view == null) {
            getItemViewType(position);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(layoutId, parent, false);

            view.setTag(createHolder(view));
        }

        T item = getItem(position);
        // Unchecked cast: createHolder must return the type Y that the binders expect.
        Y holder = ( Y ) view.getTag();

        bindItem(item, holder);

        return view;
    }

    protected abstract Y createHolder(View view);

    /**
     * Fills one row. Subclasses override this or bindView, which is the same step under the name
     * most of them write.
     */
    protected void bindItem(T item, Y holder) {
        bindView(item, holder);
    }

    protected void bindView(T item, Y holder) {
    }

}
