/*
 * Hosts the fragment for one visit, identified by the visit_id intent extra, and finishes whenever
 * that visit can't be found through dataManager. A PersonInfoFragment shown on top is remembered
 * by its PERSON_ID through showFragment and onSaveInstanceState, and pushed again in onCreate
 * after a restore. A new intent for another visit either refreshes the visible VisitFragment or
 * pops the back stack and replaces it. On destroy, a visit that was never started is soft-removed.
 */
package se.dravavia.tesapp.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import se.dravavia.tesapp.activities.base.BeaconAlarmActivity;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.fragments.person.PersonInfoFragment;
import se.dravavia.tesapp.fragments.relay.VisitFragment;

public class VisitActivity extends BeaconAlarmActivity {

    private VisitFragment visitFragment;
    private String personId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looks up the visit by the intent's visit_id; with no matching visit there is nothing to
        // show, so the activity finishes before adding any fragment.
        Visit visit = dismissAlarmDialog();

        if (visit == null) {
            finish();
            return;
        }

        visitFragment = VisitFragment.newInstance(getIntent());
        replaceFragment(visitFragment);

        // Restores the person screen recorded in onSaveInstanceState on top of the freshly created
        // visit fragment.
        if (savedInstanceState != null) {
            String personId = savedInstanceState.getString("PERSON_ID");
            if (personId != null) {
                pushFragment(PersonInfoFragment.newInstance(personId));
            }
        }
    }

    @Override
    public final void showFragment(Fragment fragment, String tag) {
        super.showFragment(fragment, tag);
        if (fragment instanceof PersonInfoFragment) {
            // Any other fragment clears personId, so only a person screen that is showing at save
            // time is restored.
            personId = fragment.getArguments().getString("PERSON_ID");
        } else {
            personId = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (personId != null) {
            outState.putString("PERSON_ID", personId);
        }
    }

    @Override
    public final void onUnresolvedIntent(Intent intent) {
        // While the visit screen is showing, its arguments are updated in place; otherwise it is
        // rebuilt only if a back-stack entry could be popped.
        if (visitFragment.isVisible()) {
            visitFragment.getArguments().putString("visit_id", intent.getStringExtra("visit_id"));
            visitFragment.restoreArguments(VisitFragment.createArguments(intent));
        } else {
            if (getFragmentManager().popBackStackImmediate()) {
                visitFragment = VisitFragment.newInstance(intent);

                replaceFragment(visitFragment);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup is skipped when dataManager is not usable; an unstarted visit is soft-removed so
        // it does not remain after its screen is gone.
        if (dataManager.isUsable()) {
            Visit visit = dismissAlarmDialog();
            timber.log.Timber.w("ON DESTROY");
            if (visit != null && !visit.isVisitStarted()) {
                timber.log.Timber.w("Removed visit");
                dataManager.softRemoveVisit(visit);
            }
        }
    }

    @Override
    public final void applyAppRestrictions() {
        super.applyAppRestrictions();

        Visit visitFromDb = dismissAlarmDialog();

        if (visitFromDb == null) {
            finish();
        }
    }

    private Visit dismissAlarmDialog() {
        String visitId = getIntent().getStringExtra("visit_id");
        return dataManager.getVisit(visitId);
    }

    @Override
    public String toString() {
        return "Visit Activity";
    }
}
