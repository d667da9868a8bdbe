/*
 * Hosts the main two-tab pager: tab 0 is the person list, and tab 1 is either the timeline or the
 * lock history, chosen from the user's module access and roles. It also shows an ongoing-alarm
 * banner and an ongoing-shift shortcut. onCreate builds the adapter and both tab-1 fragments once,
 * initViews wires the pager, tabs and clicks, and onResume reapplies the title and asks the
 * presenter to refresh. The presenter answers through the AlarmView callbacks, which touch views
 * found in initViews, so initViews must run first.
 */
package se.dravavia.tesapp.fragments.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.callbacks.AlarmPresenter;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.fragments.alarmlist.AlarmListAdapter;
import se.dravavia.tesapp.fragments.base.BaseDialogFragment;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.fragments.lock.history.LockHistoryFragment;
import se.dravavia.tesapp.fragments.main.person.PersonListFragment;
import se.dravavia.tesapp.fragments.main.timeline.TimelineFragment2;
import se.dravavia.tesapp.fragments.main.timeline.TimelineFragment3;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.messages.AlarmView;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;
import se.dravavia.tesapp.views.widgets.SlidingTabLayout;

public final class MainFragment extends FlaggedPresenterFragment<AlarmPresenter, AlarmView> implements AlarmView {

    private TextView alarmsText;
    private TextView presencesText;
    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private View ongoingLayout;
    /**
     * Created once in onCreate with its title bar hidden. Tab 1 returns this instance when
     * showsTimeline holds, and getPageTitle compares against it by identity.
     */
    private TimelineFragment3 timelineFragment;
    private LockHistoryFragment lockHistoryFragment;
    private View shiftView;



    /**
     * getItem(position) returns the page fragment and getPageTitle(position) returns the tab title.
     */
    public final class MainPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Page 0 gets a new PersonListFragment on every call, while page 1 reuses a fragment
            // built in onCreate. Positions other than 0 and 1 return null.
            switch (position) {
                case 0:
                    fragment = new PersonListFragment();
                    break;

                case 1:
                    fragment = getCurrentPageFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence sequence = "";
            switch (position) {
                case 0:
                    sequence = getString(R.string.tab_person);
                    break;

                case 1:
                    // The title follows the same choice as getItem: the timeline title when the
                    // current page is the timeline instance, otherwise lock history.
                    sequence = getCurrentPageFragment() == timelineFragment ? getString(R.string.tab_timeline) : getString(R.string.lock_history);
                    break;
            }
            return sequence;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager makes the page fragments belong to this fragment, not to the
        // activity.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        // Both tab-1 candidates are built here, before initViews, so getCurrentPageFragment has a
        // non-null fragment whenever the pager asks for page 1.
        timelineFragment = TimelineFragment2.newInstance(false);
        timelineFragment.hideTitleBar = true;

        lockHistoryFragment = new LockHistoryFragment();
        lockHistoryFragment.hideTitleBar = true;
    }

    @Override
    public void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public void initViews(View view) {

        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position){
                updateTitle(position);
                // Reload the visits when the timeline tab is selected
                if (position == 1 && showsTimeline()) {
                    TimelineFragment3<?, ?> timeline = timelineFragment;
                    // Reload only once the timeline has a view and a presenter; before that, there
                    // is nothing to refresh.
                    if (timeline.getView() != null && timeline.presenter != null) {
                        timeline.presenter.reload();
                    }
                }

                getActivity().invalidateOptionsMenu();
            }
        });

        shiftView = view.findViewById(R.id.ongoing_lss_shift);
        shiftView.setOnClickListener(this::onShiftClick);

        ongoingLayout = view.findViewById(R.id.layout_ongoing);
        alarmsText = view.findViewById(R.id.alarms);
        presencesText = view.findViewById(R.id.presences);
        // The presence count is always hidden, and nothing in this fragment shows it again.
        presencesText.setVisibility(View.GONE);
        ongoingLayout.setOnClickListener(this::onOngoingClick);


        // Users with Planning access open on tab 1. For example, Planning with neither Performer
        // nor RegisterRfid lands on tab 1 showing lock history, because showsTimeline is false.
        if (roleRepository.hasModuleAccess(Module.Planning)) {
            viewPager.setCurrentItem(1);
        }

        tabLayout = view.findViewById(R.id.sliding_tab);
        tabLayout.setSelectedIndicatorColors(ContextCompat.getColor(getActivity(), R.color.action_bar_blue));
        tabLayout.setFittingChildren(true);
        tabLayout.setViewPager(viewPager);
    }

    private void onShiftClick(View view) {
        presenter.openLss();
    }

    private void onOngoingClick(View view) {
        presenter.showAlarmChooser();
    }

    private void updateTitle(int position) {
        // The cast requires every page fragment to be a BaseDialogFragment. For position 0, this
        // builds a new PersonListFragment only to read its screen name.
        BaseDialogFragment fragment = (BaseDialogFragment) pagerAdapter.getItem(position);
        getActivity().setTitle(fragment.getScreenName());
    }

    @Override
    public void showAlarms(List<Alarm> alarms) {
        ongoingLayout.setVisibility(View.VISIBLE);
        // The count and the noun come from the same size: 1 picks the singular alarm string, and
        // any other size picks the plural.
        alarmsText.setText(getString(R.string.ongoing_with_count, alarms.size(), getString(alarms.size() == 1 ?
                R.string.alarm : R.string.alarms)));
    }

    @Override
    public void onResume(){
        super.onResume();
        // The presenter answers through showAlarms or hideAlarms and through setShiftVisible.
        updateTitle(viewPager.getCurrentItem());
        presenter.refreshOngoing();
    }

    @Override
    public void hideAlarms() {
        ongoingLayout.setVisibility(View.GONE);
    }

    @Override
    public void showAlarmChooser(List<Alarm> alarms) {
        // A tap passes the chosen Alarm to presenter.setAlarm and then closes the dialog.
        final AlarmListAdapter alarmAdapter = new AlarmListAdapter(getActivity(), alarms);
        String title = getString(R.string.ongoing) + " " +  getString(R.string.alarms);
        MasterDialog dialog = new MasterDialog(getActivity());
        dialog.setTitle(title)
                .setCancelButton(null)
                .setList(alarmAdapter, -1, (adapterView, view, position, id) -> {
                    Alarm alarm = (Alarm) alarmAdapter.getItem(position);
                    presenter.setAlarm(alarm);
                    dialog.dialog.dismiss();
                })
                .show();
    }

    @Override
    public void setShiftVisible(boolean enabled) {
        shiftView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public Fragment getCurrentPageFragment() {
        // Defaults to lock history and swaps to the timeline only when showsTimeline holds. The
        // roles are rechecked on every call.
        FlaggedPresenterFragment fragment = lockHistoryFragment;
        if (showsTimeline()) {
            fragment = timelineFragment;
        }

        return fragment;
    }

    private boolean showsTimeline() {
        // Needs a module (Planning or ActionReg) and a role (Performer or RegisterRfid). For
        // example, ActionReg with RegisterRfid gives the timeline, while Planning with no matching
        // role gives lock history.
        return (roleRepository.hasModuleAccess(Module.Planning) || roleRepository.hasModuleAccess(Module.ActionReg))
                && (roleRepository.hasRole(Role.Performer) || roleRepository.hasRole(Role.RegisterRfid));
    }

    @Override
    public boolean shouldTrackScreen(){
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_view_pager;
    }

    @Override
    public String getScreenName() {
        return "View Pager";
    }
}
