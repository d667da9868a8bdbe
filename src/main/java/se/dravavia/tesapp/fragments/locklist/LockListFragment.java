/*
 * Screen that lists one person's locks with lock and unlock buttons, acting as the LockListView
 * that its LockListPresenter drives. onViewCreated passes the person id from the arguments to
 * setFilter, which fills the list, starts scanning and may show the installer actions. Scan
 * updates arrive through showNearbyLocks and re-enable rows in the adapter. The settings button
 * stops the scan and leaves for the lock settings activity.
 */
package se.dravavia.tesapp.fragments.locklist;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.fragments.base.PersonFragment;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.LockListPresenter;
import se.dravavia.tesapp.messages.LockListView;
import se.dravavia.tesapp.views.TitleBar;

public final class LockListFragment extends PersonFragment<LockListPresenter, LockListView>
        implements
        LockListView {

    private LockListAdapter adapter;
    private View bottomActionBar;
    private View settingsView;
    private TitleBar titleBar;

    @Override public int getLayoutId() {
        return R.layout.fragment_lock;
    }

    @Override public String getScreenName() {
        return "Lock List";
    }

    @Override public boolean shouldHideToolbar() {
        return true;
    }

    /**
     * Despite the parameter name, the value is stored under "person_id", the key onViewCreated
     * reads as the person id.
     */
    public static LockListFragment newInstance(String name) {
        LockListFragment instance = new LockListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("person_id", name);
        instance.setArguments(bundle);

        return instance;
    }

    @Override public void initViews(View rootView) {
        // A click goes to refreshList, which stops scanning and opens the lock settings activity
        // for this person.
        rootView.findViewById(R.id.settings).setOnClickListener(v -> onSettingsClicked(v));
        ListView listView = (ListView) rootView.findViewById(R.id.list);

        adapter = new LockListAdapter(getActivity(), presenter);
        listView.setAdapter(adapter);
        settingsView = rootView.findViewById(R.id.settings);
        titleBar = (TitleBar) rootView.findViewById(R.id.titlebar);
        titleBar.setOnClickListener(v -> onTitleBarClicked(v));
        bottomActionBar = rootView.findViewById(R.id.bottom_actionbar);
    }

    private void onTitleBarClicked(View view) {
        presenter.openPerson();
    }

    private void onSettingsClicked(View view) {
        presenter.refreshList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setFilter loads the person by this id and must run before any lock, unlock or clearList
        // call, since those use the person it sets.
        presenter.setFilter(getArguments().getString("person_id"));
    }

    @Override public void onResume() {
        super.onResume();

        // Runs on every resume. If the person has no locks left, closeScreen finishes the
        // activity.
        presenter.clearList();
    }

    @Override public void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override public void showLockList(List<LockInfo> lockInfos) {
        // Clearing first makes each call replace the rows rather than append to them.
        adapter.clear();
        adapter.addAll(lockInfos);
    }

    @Override public void showInstallerActions() {
        // The presenter calls this only when the person has the LockInstall role; nothing on this
        // screen hides the two views again.
        bottomActionBar.setVisibility(View.VISIBLE);
        settingsView.setVisibility(View.VISIBLE);
    }

    @Override public void showNearbyLocks(List<LockInfo> nearbyLocks) {
        // The adapter's nearby list is replaced by this reference and every row is rebound; an
        // empty list dims all rows.
        adapter.locks = nearbyLocks;
        adapter.notifyDataSetChanged();
    }

    @Override public void showOutOfRange() {
        showErrorMessage(R.string.lock_out_of_range);
    }

    @Override public void closeScreen() {
        // Ends the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    @Override public void setName(String name) {
        titleBar.setTitle(name);
    }
}
