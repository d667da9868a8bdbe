/*
 * Shows MainFragment, and when an RFID tag is scanned it looks up the matching person in the
 * department. A match starts a visit for that person through the router; no match shows an error.
 */
package se.dravavia.tesapp.activities;

import android.os.Bundle;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.base.DrawerActivity;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.fragments.main.MainFragment;

/**
 * This is the main Activity. It shows the {@link MainFragment} and opens the person whose RFID
 * is scanned.
 */

public class MainActivity extends DrawerActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        replaceFragment(new MainFragment());
    }

    @Override
    public final void onRfidScanned(String rfid) {
        Person person  = dataManager.getPersonByRfidInDepartment(rfid);
        if(person != null) {
            activityComponent.getRouter().startVisit(person.getID(), true, true, null);
        } else {
            showError(R.string.rfid_no_person_found);
        }
    }

    public String toString() {
        return "Main Activity";
    }
}
