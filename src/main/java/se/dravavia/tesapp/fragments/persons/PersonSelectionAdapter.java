/*
 * Extends the shared person list adapter so that each row shows a check icon when its person is in
 * checkedPersons. The list is stored as given rather than copied, so the fragment's in-place adds
 * and removes show up after notifyDataSetChanged without rebuilding the adapter.
 */
package se.dravavia.tesapp.fragments.persons;

import android.app.Activity;
import android.view.View;

import io.realm.RealmResults;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.views.adapters.PersonAdapter;

/**
 * Adapter for selecting the persons of a visit
 */
public final class PersonSelectionAdapter extends PersonAdapter {
    private List<Person> checkedPersons;

    public PersonSelectionAdapter(Activity activity,
                                  RealmResults<Person> persons,
                                  List<Person> checkedPersons,
                                  List<Person> inactivePersons,
                                  boolean restrictCameraAccess) {
        super(activity, persons, inactivePersons, true, true, restrictCameraAccess);
        this.checkedPersons = checkedPersons;
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_list_check;
    }

    @Override
    public void bindPerson(Person person, PersonHolder holder, int position) {
        super.bindPerson(person, holder, position);
        // INVISIBLE rather than GONE keeps the icon's space, so checked and unchecked rows stay
        // aligned. Membership uses List.contains and therefore depends on Person's equals.
        if (checkedPersons.contains(person)) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.INVISIBLE);
        }
    }
}
