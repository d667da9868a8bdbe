/*
 * Base adapter for Realm collections in which every row uses the person list item layout. A
 * subclass builds a holder once per inflated row and binds each item into it. It also keeps the
 * collection that createQuery builds on, which only the OrderedRealmCollection overload of
 * updateData replaces.
 */
package se.dravavia.tesapp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import se.dravavia.dm80app.R;

public abstract class RealmAdapter<T extends RealmModel, Y> extends RealmBaseAdapter<T> {

    Context context;
    private OrderedRealmCollection<T> realmData;
    /**
     * Fixed layout that nothing here changes, so every subclass shares this row layout.
     */
    private int layoutId = R.layout.list_item_person;

    public RealmAdapter(Context context,
                        RealmResults<T> data) {

        super(data);

        this.context = context;
        realmData = data;
    }

    protected abstract Y createHolder(View view);

    protected abstract void bindItem(T item, Y holder, int position);

    @Override
    public final View getView(int position,
                              View convertView,
                              ViewGroup parent) {

        View view;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutId, parent, false);

            view.setTag(createHolder(view));
        } else {
            view = convertView;
        }

        // Reads from the collection RealmBaseAdapter currently holds, which after a filter is the
        // filtered results rather than realmData.
        T rowItem = super.getItem(position);

        Y holder = ( Y ) view.getTag();

        bindItem(rowItem, holder, position);

        return view;
    }

    public final RealmQuery<T> createQuery() {
        // Null until the adapter has data, so callers must handle a null query.
        if (realmData == null) {
            return null;
        }

        return realmData.where();
    }

    /**
     * Calls super.updateData directly, not the override below, so realmData stays unchanged. A later filter
     * therefore queries that stored collection, not the filtered results.
     */
    public final void updateData(RealmResults<T> data) {
        super.updateData(data);
    }

    @Override
    public final void updateData(OrderedRealmCollection<T> data) {
        super.updateData(data);

        realmData = data;
    }

}
