package se.dravavia.tesapp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.realm.OrderedRealmCollection;
import io.realm.ce;
import io.realm.co;
import io.realm.cr;
import io.realm.cs;

import se.dravavia.dm80app.R;

/**
 * Base for Realm-backed list adapters. Every row uses list_item_person, and its holder is stored
 * as the view tag.
 */
public abstract class RealmAdapter<T extends co, Y> extends ce<T> {

    Context context;
    private OrderedRealmCollection<T> realmData;
    private int layoutId = R.layout.list_item_person;

    public RealmAdapter(Context context,
                        cs<T> data) {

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

        // A new row is inflated only when there is no recycled view. Recycled views keep the
        // holder created at inflation.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutId, parent, false);

            view.setTag(createHolder(view));
        } else {
            view = convertView;
        }

        T rowItem = ( T ) super.a(position);

        Y holder = ( Y ) view.getTag();

        bindItem(rowItem, holder, position);

        return view;
    }

    /**
     * Returns null while no collection has been set.
     */
    public final cr<T> createQuery() {
        if (realmData == null) {
            return null;
        }

        return realmData.d();
    }

    /**
     * Calls super.a directly, not the override below, so realmData stays unchanged. A later filter
     * therefore queries that stored collection, not the filtered results.
     */
    public final void updateData(cs<T> data) {
        super.a(data);
    }

    @Override
    public final void a(OrderedRealmCollection<T> data) {
        // Keeps realmData in step so createQuery works on this collection.
        super.a(data);

        realmData = data;
    }

}
