package se.dravavia.tesapp.fragments.base;

import se.dravavia.tesapp.activities.base.SessionActivity;
import se.dravavia.tesapp.callbacks.BasePresenter;
import se.dravavia.tesapp.messages.BaseView;

/**
 * Some fragments should not manage their own presenters (as said by {@link PresenterFragment}).
 * Here the presenter is only passed the resume and pause events while the parent Activity's
 * {@link SessionActivity#sessionValid} flag is set.
 */
public abstract class FlaggedPresenterFragment<T extends BasePresenter<V>, V extends BaseView>
        extends PresenterFragment<T, V> {

    /**
     * Read on resume and reused on pause, so the presenter gets both calls or neither, even if the
     * session flag changes while resumed.
     */
    private boolean presenterEnabled;

    /**
     * Reads {@link SessionActivity#sessionValid} and only passes the resume on to the presenter if it is set.
     */
    @Override
    public void onResume() {
        // This never reaches the presenter, because shouldManagePresenter is final and returns
        // false.
        super.onResume();
        // The host activity must be a SessionActivity, or this cast throws ClassCastException.
        presenterEnabled = ((SessionActivity) getActivity()).sessionValid;
        if (presenterEnabled) {
            presenter.detachView();
        }
    }

    /**
     * Only passes the pause on to the presenter if {@link SessionActivity#sessionValid} was set on resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (presenterEnabled) {
            presenter.stop();
        }
    }

    /**
     * We don't want the default behavior of automatically attaching and detaching the presenter along with pausing and resuming
     * activity.
     */
    @Override
    public final boolean shouldManagePresenter() {
        return false;
    }
}
