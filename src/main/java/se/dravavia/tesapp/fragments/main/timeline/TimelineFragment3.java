/*
 * Fragment that implements the timeline list view. It builds a RecyclerView with a
 * TimelineAdapter, one SwipeRefreshLayout around the list and one around the empty text, and two
 * floating buttons, and sends taps, pulls and button clicks to the presenter. The presenter calls
 * back into the show methods. showItems switches which refresh layout is visible. showFilterMode
 * sets the buttons, opens the sign dialog in SIGN mode, and adds or removes extra bottom list
 * padding. paddingAdjusted tracks that padding so it is added only once. The sign dialog is kept
 * until dismissSignDialog closes it, which also happens when the view is destroyed.
 */
package se.dravavia.tesapp.fragments.main.timeline;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.fragments.lssworkshift.ShiftSignDialog;
import se.dravavia.tesapp.callbacks.ListPresenter;
import se.dravavia.tesapp.messages.ItemListView;
import se.dravavia.tesapp.util.ViewUtils;
import se.dravavia.tesapp.views.TitleBar;
import se.dravavia.tesapp.views.personinfo.ScheduleItem;

/**
 * Base fragment that lists schedule items on a timeline, with buttons for approving them.
 */
public abstract class TimelineFragment3<T extends ListPresenter<V>, V extends ItemListView> extends FlaggedPresenterFragment<T, V> implements ItemListView {

    private RecyclerView list;
    /**
     * Read only in initViews, so it must be set before the view is built. Once set, it hides the
     * title bar and removes the list's top margin.
     */
    public boolean hideTitleBar;

    private SwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout emptySwipe;
    private TextView emptyText;

    private FloatingActionButton approveButton;
    private FloatingActionButton cancelApproveButton;
    private TitleBar titleBar;
    private ProgressBar loadingBar;
    private ShiftSignDialog signDialog;
    /**
     * True while the extra bottom padding for the floating buttons is applied. It lets
     * resetListPadding subtract exactly what was added.
     */
    private boolean paddingAdjusted;
    private TimelineAdapter adapter;
    /**
     * The last list passed to showItems, empty lists included.
     */
    public List<ScheduleItem> visits;

    public TimelineFragment3() {
    }

    @Override
    public final String getScreenName() {
        return "Timeline";
    }

    @Override
    public final boolean shouldTrackScreen() {
        return false;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_timeline;
    }

    @Override
    public final void initViews(View view) {
        list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptySwipe = (SwipeRefreshLayout) view.findViewById(R.id.empty_swipe);
        // The empty-state layout has its own refresh listener, so a pull also reloads when there
        // are no items.
        emptySwipe.setOnRefreshListener(presenter::reload);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading);
        adapter = new TimelineAdapter(getActivity());
        list.setAdapter(adapter);
        // The adapter gets a reference to this fragment, and row taps go through onVisitClicked to
        // presenter.isSelected.
        adapter.fragment = this;
        adapter.entryClickListener = this::onVisitClicked;
        emptyText = (TextView) view.findViewById(R.id.empty);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Both refresh layouts stay disabled until enableRefresh, which the presenter calls when
        // the first load finishes.
        swipeContainer.setEnabled(false);
        emptySwipe.setEnabled(false);
        swipeContainer.setOnRefreshListener(presenter::reload);

        titleBar = (TitleBar) view.findViewById(R.id.titlebar);
        if (hideTitleBar) {
            titleBar.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) swipeContainer.getLayoutParams()).topMargin = 0;
        }

        approveButton = (FloatingActionButton) view.findViewById(R.id.approveButton);
        approveButton.setOnClickListener(this::onApproveClicked);
        // The show_timeline_fab tag records whether the button is meant to be visible. It starts
        // as false, and setFabState keeps it in step with the visibility.
        approveButton.setTag(R.id.show_timeline_fab, false);

        cancelApproveButton = (FloatingActionButton) view.findViewById(R.id.cancelApproveButton);
        cancelApproveButton.setOnClickListener(this::onCancelClicked);
        cancelApproveButton.setTag(R.id.show_timeline_fab, false);
    }

    private void onVisitClicked(ScheduleItem item) {
        presenter.isSelected(item);
    }

    private void onApproveClicked(View v) {
        presenter.advanceFilter();
    }

    private void onCancelClicked(View v) {
        presenter.cancelSelection();
    }

    /**
     * Not final. With this false return, showItems never passes items to presenter.setItems unless
     * a subclass returns true.
     */
    public boolean shouldNotifyPresenter() {
        return false;
    }

    @Override
    public final void dismissSignDialog() {
        if (signDialog != null) {
            // The reference is cleared after dismissing, so a second call does nothing and a new
            // dialog can be created.
            signDialog.dialog.dismiss();
            signDialog = null;
        }
    }

    /**
     * Shows the title bar and sets the list's top margin to bar_height. This undoes the zero
     * margin set in initViews when hideTitleBar is true.
     */
    private void applyTitleBarMargin() {
        titleBar.setVisibility(View.VISIBLE);
        int titleHeight = (int) this.getResources().getDimension(R.dimen.bar_height);
        ((ViewGroup.MarginLayoutParams) swipeContainer.getLayoutParams()).topMargin = titleHeight;
    }

    @Override
    public final void showHistoryTitle() {
        titleBar.setTitle(R.string.visit_history);
        applyTitleBarMargin();
    }

    @Override
    public final void showTitle(String title) {
        titleBar.setTitle(title);
        applyTitleBarMargin();
    }

    @Override
    public final void showWrongCredentials() {
        // Accounts with external login get the invalid-username text, all others the
        // invalid-password text.
        int errorResource = TESApp.getComponent().getApplicationSettings().isExternalLogin() ?
                R.string.inactivity_invalid_username : R.string.inactivity_invalid_password;
        showWarning(errorResource);
    }

    @Override
    public final void showMissingPassword() {
        showWarning(R.string.missing_password);
    }

    @Override
    public final void showEmptyText(int resId) {
        emptyText.setText(resId);
    }

    @Override
    public final void showItems(List<ScheduleItem> items) {
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
        // An empty list shows the empty-text refresh layout instead of the list.
        if (items.size() == 0) {
            swipeContainer.setVisibility(View.GONE);
            emptySwipe.setVisibility(View.VISIBLE);
        } else {
            emptySwipe.setVisibility(View.GONE);
            swipeContainer.setVisibility(View.VISIBLE);

            if (shouldNotifyPresenter()) {
                presenter.setItems(items);
            }
        }
        visits = items;
    }

    @Override
    public final void showCantOpen() {
        showErrorMessage(R.string.cant_open_this);
    }

    @Override
    public final void stopRefreshing() {
        emptySwipe.setRefreshing(false);
        swipeContainer.setRefreshing(false);
    }

    @Override
    public final void showRefreshFailed() {
        showWarning(R.string.schedule_refresh_failed);
    }

    @Override
    public final void showRefreshSucceeded() {
        showMessage(R.string.schedule_refresh_success);
    }

    @Override
    public final void enableRefresh() {
        emptySwipe.setEnabled(true);
        swipeContainer.setEnabled(true);
    }

    @Override
    public final void showLoadingBar() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideLoadingBar() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Sets the visibility and the show_timeline_fab tag together, so the tag is true only for
     * VISIBLE.
     */
    private static void setFabState(FloatingActionButton b, int state) {
        b.setVisibility(state);
        b.setTag(R.id.show_timeline_fab, state == View.VISIBLE);
    }

    @Override
    public final void showFilterMode(int filter) {
        // APPROVE shows only the approve button with the calendar icon. SELECT and SIGN show both
        // buttons with a check icon on approve. Any other mode hides both buttons.
        switch (filter) {
            case TimelineFilter.FilterMode.APPROVE: {
                setFabState(cancelApproveButton, View.GONE);
                approveButton.setImageResource(R.drawable.ic_calendar_check_white_24dp);
                setFabState(approveButton, View.VISIBLE);
                break;
            }
            case TimelineFilter.FilterMode.SELECT: {
                setFabState(cancelApproveButton, View.VISIBLE);
                approveButton.setImageResource(R.drawable.ic_check_white_24dp);
                setFabState(approveButton, View.VISIBLE);
                break;
            }
            case TimelineFilter.FilterMode.SIGN: {
                // The dialog is kept so dismissSignDialog can close it after a successful signature.
                ShiftSignDialog.SignListener listener = presenter::approveSelected;

                // Any open dialog is closed first, so a repeated SIGN call leaves only one dialog.
                dismissSignDialog();
                signDialog = new ShiftSignDialog(getActivity(), listener);
                signDialog.show2();

                setFabState(cancelApproveButton, View.VISIBLE);
                approveButton.setImageResource(R.drawable.ic_check_white_24dp);
                setFabState(approveButton, View.VISIBLE);
                break;
            }
            default: {
                setFabState(cancelApproveButton, View.GONE);
                approveButton.setImageResource(R.drawable.ic_calendar_check_white_24dp);
                setFabState(approveButton, View.GONE);
                break;
            }
        }

        // Leave room below the list for the floating buttons while selecting or signing
        if (isFilterActive(filter) && !paddingAdjusted) {
            int left = getLeftPadding();
            int right = getRightPadding();
            int top = list.getPaddingTop();
            // Adds the scaled dimension to the current bottom padding. For example, with a bottom
            // of 16 and a dimension of 56, the padding becomes 72, and resetListPadding subtracts
            // 56 to restore 16.
            int bottom = list.getPaddingBottom() + ViewUtils.getScaledDimension(getResources());
            list.setPadding(left, top, right, bottom);
            paddingAdjusted = true;

        } else if (paddingAdjusted && !isFilterActive(filter)){
            resetListPadding();
        }

        // Rebinds every row so the items reflect the new selection mode.
        adapter.notifyDataSetChanged();
    }

    private static boolean isFilterActive(int filter) {
        return filter == TimelineFilter.FilterMode.SELECT || filter == TimelineFilter.FilterMode.SIGN;
    }

    private int getLeftPadding() {
        // Takes the larger of the start and left padding, because setPadding works in left/right
        // terms.
        return Math.max(list.getPaddingStart(), list.getPaddingLeft());
    }

    private int getRightPadding() {
        return Math.max(list.getPaddingEnd(), list.getPaddingRight());
    }

    private void resetListPadding() {
        int right = getRightPadding();
        int left = getLeftPadding();
        int top = list.getPaddingTop();
        int bottom = list.getPaddingBottom() - ViewUtils.getScaledDimension(getResources());
        list.setPadding(left, top, right, bottom);
        paddingAdjusted = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the extra bottom padding on pause. The next showFilterMode in an active mode adds it
        // back once.
        if (paddingAdjusted) {
            resetListPadding();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog before the view goes away, so it does not outlive the fragment's
        // views.
        dismissSignDialog();
        super.onDestroyView();
    }

    @Override
    public final void onPresenterAttached() {
        // A missing arguments bundle or key means normal mode. setApproveMode(false) leaves the filter
        // as it is.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The approve_mode argument defaults to false, so a bundle without the key leaves the
            // filter unchanged.
            presenter.setApproveMode(bundle.getBoolean("approve_mode", false));
        } else {
            presenter.setApproveMode(false);
        }
    }

    @Override
    public final void showApprovingVisits() {
        // Uses the error-message channel to show the approving-visits text.
        showErrorMessage(R.string.approving_visits);
    }

    @Override
    public final void scrollToPosition(int position) {
        list.scrollToPosition(position);
    }
}
