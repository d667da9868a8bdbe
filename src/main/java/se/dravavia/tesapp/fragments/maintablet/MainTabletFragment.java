/*
 * Tablet screen that fills two containers with child fragments: colleagues on the left and the
 * alarm list on the right. The host activity is registered as the alarm list's ongoing listener.
 * The fragment plays the MainTabletPresenter role and is typed on a MainTabletView presenter.
 */
package se.dravavia.tesapp.fragments.maintablet;

import android.app.Fragment;
import android.view.View;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.fragments.alarmlist.AlarmListFragment;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.fragments.colleagues.ColleaguesFragment;
import se.dravavia.tesapp.navigation.FragmentComponent;

public final class MainTabletFragment
        extends FlaggedPresenterFragment<MainTabletView, MainTabletPresenter>
        implements MainTabletPresenter {

    @Override
    public void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public void initViews(View contentView) {
        replaceFragment(R.id.tablet_left_container, new ColleaguesFragment());
        // The host is a MainTabletActivity, an AlarmActivity: it listens to this list as to its own.
        AlarmListFragment alarmList = new AlarmListFragment();
        // The cast throws ClassCastException if the host activity does not implement
        // OngoingListener.
        alarmList.ongoingListener = (AlarmListFragment.OngoingListener) getActivity();
        replaceFragment(R.id.tablet_right_container, alarmList);
    }

    private void replaceFragment(int containerId, Fragment fragment) {
        // replace removes whatever fragment already sits in the container, so running initViews
        // again swaps fragments rather than stacking them; commit applies the change
        // asynchronously.
        getFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_tablet;
    }

    @Override
    public String getScreenName() {
        return null;
    }
}
