/*
 * Chooses the first lock screen for the person in the "person_id" extra, based on the user's roles
 * and modules. The choice is made only on a fresh start. An unknown person shows an error and
 * closes the activity.
 */
package se.dravavia.tesapp.activities;

import android.os.Bundle;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.base.BeaconAlarmActivity;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.fragments.lockinstall.LockInstallFragment;
import se.dravavia.tesapp.fragments.locklist.LockListFragment;
import se.dravavia.tesapp.fragments.person.PersonInfoFragment;

/**
 * This is the Activity responsible for handling the lock functionality. This displays the locks
 * of a person or, depending on the role, swaps to the LockInstallFragment.
 */

public class LockActivity extends BeaconAlarmActivity {

    @Override
    public String toString() {
        return "Lock Activity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the fragment manager has already restored its fragments, so
        // nothing is replaced.
        if (savedInstanceState == null) {
            String personId = getIntent().getStringExtra("person_id");

            Person person = dataManager.getPerson(personId);
            if (person == null) {
                messages.showError(R.string.person_not_found);
                finish();
                return;
            }

            // A lock installer whose person has no locks from getLocksWithTBDN goes straight to
            // installation; this check runs before the performer branch.
            if(modules.hasRole(Role.LockInstall) && dataManager.getLocksWithTBDN(person).size() == 0)
            {
                //Empty list of locks, redirect to LockInstall
                replaceFragment(LockInstallFragment.newInstance(personId));
            }
            else if (modules.hasRole(Role.Performer) && !modules.hasModule(Module.ActionReg)) {
                // A performer without the ActionReg module sees the lock list when the person has
                // any locks, and the person info otherwise.
                if (person.getLocks().size() > 0) {
                    replaceFragment(LockListFragment.newInstance(personId));
                } else {
                    replaceFragment(PersonInfoFragment.newInstance(personId));
                }
            } else if (modules.hasRole(Role.LockInstall)) {
                replaceFragment(LockInstallFragment.newInstance(personId));
            } else { //Undefined state
                // Reached when neither branch above applies, for example a performer with
                // ActionReg but no LockInstall role; the activity closes.
                timber.log.Timber.w("We somehow ended up in LockActivity without proper permissions, you should look this up!");
                finish();
            }
        }
    }
}
