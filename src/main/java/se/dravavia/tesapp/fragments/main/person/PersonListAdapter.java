/*
 * Person list adapter that supplies the right-arrow drawable as its icon resource and hands the
 * lock-action flag to PersonAdapter unchanged through either constructor.
 */
package se.dravavia.tesapp.fragments.main.person;

import android.content.Context;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.views.adapters.PersonAdapter;

public final class PersonListAdapter extends PersonAdapter {
    @Override
    public final int getIconResource() {
        return R.drawable.ic_list_arrow_right;
    }

    public PersonListAdapter(Context context, boolean showLockActions) {
        super(context, showLockActions);
    }

    public PersonListAdapter(Context context, boolean showLockActions, byte ignored) {
        super(context, showLockActions);
    }
}
