/*
 * Handles LSS work shifts. An ongoing shift reopens its fragment only when the drawer is disabled;
 * otherwise the start fragment is shown. handleBack checks the same drawer flag to decide between
 * leaving the activity and popping a single back-stack entry.
 */
package se.dravavia.tesapp.activities;

import android.os.Bundle;

import se.dravavia.tesapp.activities.base.DrawerActivity;
import se.dravavia.tesapp.data.realm.LssWorkShift;
import se.dravavia.tesapp.fragments.lss.start.LssStartFragment;
import se.dravavia.tesapp.fragments.lssworkshift.LssWorkShiftFragment;

public class LssActivity extends DrawerActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LssWorkShift ongoingLssWorkShift = dataManager.getOngoingLssWorkShift();

        // With the drawer enabled, an ongoing shift is not reopened and the start fragment shows
        // instead.
        if(ongoingLssWorkShift != null && drawerDisabled) {
            replaceFragment(LssWorkShiftFragment.newInstance(ongoingLssWorkShift.getId(), false));
        } else {
            replaceFragment(new LssStartFragment());
        }
    }

    public final void handleBack() {
        if(drawerDisabled) {
            //The drawer is disabled, leave the activity
            finish();
        } else {
            //Default behaviour
            getFragmentManager().popBackStackImmediate();
        }
    }

    public String toString() {
        return "LSS Activity";
    }
}
