/*
 * Links person screens to the hosting BeaconAlarmActivity, which the code casts to and so
 * requires. When the presenter reports locks, showLockSearch shows lock search, registers this
 * fragment as the activity's action listener and sets externalLogin. onDestroyView undoes that
 * only if this fragment is still the listener. hideToolbar feeds shouldHideToolbar, which
 * BaseDialogFragment.onResume passes on to the activity. unlockPerson opens the person's key chain
 * through the presenter, and showName adds an inactive label when needed.
 */
package se.dravavia.tesapp.fragments.base;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.base.BeaconAlarmActivity;
import se.dravavia.tesapp.callbacks.PersonListPresenter;
import se.dravavia.tesapp.messages.LoadableView;

/**
 * Base Fragment that implements person locking and unlocking
 */
public abstract class PersonFragment<T extends PersonListPresenter<V>, V extends LoadableView> extends FlaggedPresenterFragment<T, V> implements LoadableView, PersonUnlocker {

    /**
     * Starts true so the toolbar is hidden. Once showLockSearch runs, it stays false for this
     * fragment's lifetime.
     */
    private boolean hideToolbar = true;

    @Override
    public final void showLockSearch() {
        // After this, each onResume also keeps lockSearchHidden false.
        hideToolbar = false;
        BeaconAlarmActivity activity = (BeaconAlarmActivity) getActivity();
        activity.lockSearchHidden = false;
        activity.actionListener = this;
        activity.externalLogin = true;
        activity.getDelegate().invalidateOptionsMenu();
    }

    @Override
    protected boolean shouldHideToolbar() {
        return hideToolbar;
    }

    @Override
    public final void unlockPerson() {
        presenter.openKeyChain();
    }

    @Override
    public final void showName(String name, boolean inactive) {
        if (inactive) {
            // For example, with a name "Ward 3" this gives "Ward 3 (" followed by the inactive
            // label and ")".
            setName(String.format("%s (%s)", name, getString(R.string.person_inactive)));
        } else {
            setName(name);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BeaconAlarmActivity activity = (BeaconAlarmActivity) getActivity();
        // Checking ownership first keeps a fragment that registered later from being reset.
        if (activity.actionListener == this) {
            activity.externalLogin = false;
            activity.getDelegate().invalidateOptionsMenu();
            // Hands action handling back to the activity itself.
            activity.actionListener = activity;
        }
    }

    protected abstract void setName(String name);
}
