/*
 * Shows persons through the shared PersonAdapter, with its three flags false and the inactive
 * persons passed along, and swaps in a light info icon for each row.
 */
package se.dravavia.tesapp.fragments.relay;

import android.content.Context;

import io.realm.RealmResults;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.views.adapters.PersonAdapter;

public final class PersonListAdapter extends PersonAdapter {
    public PersonListAdapter(Context context, RealmResults<Person> persons, List<Person> inactivePersons) {
        super(context, persons, inactivePersons, false, false, false);
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_list_info_light_alt;
    }
}
