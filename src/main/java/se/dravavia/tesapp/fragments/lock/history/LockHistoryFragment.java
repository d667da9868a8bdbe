/*
 * Shows lock history entries in a list backed by LockHistoryAdapter, and shows an empty view when
 * there are none. The presenter pushes entries through showLockHistory, which replaces the
 * adapter's contents. Dependencies are injected through the fragment component.
 */
package se.dravavia.tesapp.fragments.lock.history;

import android.view.View;
import android.widget.ListView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.ReportPresenter;
import se.dravavia.tesapp.data.models.LockHistory;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.messages.LockHistoryView;

/**
 * Displays the lock history in a list.
 */

public final class LockHistoryFragment extends FlaggedPresenterFragment<ReportPresenter, LockHistoryView>
        implements LockHistoryView {

    @Override
    public void injectDependencies(FragmentComponent component) {
        component.inject(this);
    }

    @Override
    public void initViews(View view) {
        ListView listView = view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty));
        adapter = new LockHistoryAdapter(getActivity());
        listView.setAdapter(adapter);

        // hideTitleBar is read only here, so it must be set before the views are initialised to
        // take effect.
        if (hideTitleBar) {
            view.findViewById(R.id.titlebar).setVisibility(View.GONE);
        }
    }

    @Override
    public void showLockHistory(List<LockHistory> lockHistory) {
        // Clearing first makes each call a full replacement of the list rather than an append.
        adapter.clear();
        adapter.addAll(lockHistory);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lock_history;
    }

    @Override
    public String getScreenName() {
        return "Lock History";
    }

    /**
     * Array adapter used for displaying lock history in a ListView.
     */
    private LockHistoryAdapter adapter;
    /**
     * The fragment should not show the titlebar.
     */
    public boolean hideTitleBar;
}
