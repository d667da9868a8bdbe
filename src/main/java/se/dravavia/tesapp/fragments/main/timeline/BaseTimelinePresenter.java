/*
 * Presenter base for a timeline list: it sends item taps to visit or personnel navigation, passes
 * approval actions to TimelineFilter and shows the resulting mode on the view, and picks a scroll
 * position from loaded items. Subclasses supply loadVisits and loadData. attachView shows the
 * loading bar, marks the initial load and calls loadVisits, and TimelineObserver, subscribed to a
 * load, keeps one live loadDisposable and reports the outcome to the view. The view field is
 * shared by the presenter and the observer. The observer and setItems check it for null before
 * using it.
 */
package se.dravavia.tesapp.fragments.main.timeline;

import android.text.TextUtils;

import java.util.Date;
import java.util.List;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.errors.VisitStarter;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.ColleagueScheduleDomain;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.callbacks.ListPresenter;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.ItemListView;
import se.dravavia.tesapp.views.personinfo.ScheduleItem;
import timber.log.Timber;

public abstract class BaseTimelinePresenter<T extends ItemListView> implements ListPresenter<T> {
    protected TimelineLoader router;
    private VisitStarter navigator;
    private Navigator eventManager;
    private AccessControl moduleRights;
    protected ColleagueScheduleDomain visitService;
    protected ItemListView view;
    protected Disposable refreshDisposable;
    /**
     * Holds the subscription of the running load. TimelineObserver.onSubscribe disposes the
     * previous one and replaces it.
     */
    Disposable loadDisposable;
    /**
     * Set by attachView and cleared by the first observer callback that finds a view, so only that
     * callback runs the first-load setup.
     */
    boolean initialLoad;
    protected TimelineFilter filter;
    protected FeatureManager eventRepository;

    public BaseTimelinePresenter(TimelineLoader router, VisitStarter navigator,
                                 Navigator eventManager, AccessControl moduleRights,
                                 ColleagueScheduleDomain iVisitService, TimelineFilter filter,
                                 FeatureManager eventRepository) {
        this.router = router;
        this.navigator = navigator;
        this.eventManager = eventManager;
        this.moduleRights = moduleRights;
        this.visitService = iVisitService;
        this.filter = filter;
        this.eventRepository = eventRepository;
    }

    @Override
    public boolean isSelected(final ScheduleItem item) {
        // Always returns false. A selectable Visit opens through the visit navigator with false
        // and null. Any other selectable type goes to the personnel screen by id. A non-selectable
        // item only shows the can't-open message.
        if (item.selectable) {
            if (item.type == ScheduleItem.ItemType.Visit) {
                navigator.openVisit(item.id, false, null);
            } else {
                eventManager.navigateToPersonnel(item.id);
            }
        } else {
            view.showCantOpen();
        }

        return false;
    }

    @Override
    public void reload() {
        loadVisits();
    }

    @Override
    public final boolean toggleSelection(String visitId) {
        return filter.toggleSelection(visitId);
    }

    @Override
    public final void cancelSelection() {
        filter.cancelSelection();
        view.showFilterMode(filter.getMode());
    }

    @Override
    public final void advanceFilter() {
        filter.advance();
        view.showFilterMode(filter.getMode());
    }

    @Override
    public void approveSelected(String password) {
        // A null or empty password shows the missing-password warning and leaves the filter unchanged.
        if (TextUtils.isEmpty(password)) {
            view.showMissingPassword();
            return;
        }

        // On success the new mode is shown first, then the sign dialog is closed, then the
        // approving message appears. A rejected password leaves the dialog open with a warning.
        if (filter.approveSelected(password)) {
            view.showFilterMode(filter.getMode());
            view.dismissSignDialog();
            view.showApprovingVisits();
        } else {
            view.showWrongCredentials();
        }
    }

    @Override
    public final boolean isVisitSelected(String visitId) {
        return filter.isSelected(visitId);
    }

    @Override
    public final void setApproveMode(boolean approveMode) {
        // Only true changes anything. False keeps the filter's current mode and does not refresh
        // the view.
        if (approveMode) {
            filter.enterSelectMode();
            view.showFilterMode(filter.getMode());
        }
    }

    @Override
    public final int getFilterMode() {
        return filter.getMode();
    }

    @Override
    public final void setItems(final List<ScheduleItem> items) {
        if (view == null) {
            return;
        }
        Date smallestDate = null;
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            ScheduleItem visit = items.get(i);
            // Because && binds tighter than ||, an item qualifies if it is planned, or if it is
            // not done and is either started but not cancelled, or of type Activity.
            if ((visit.planned || !visit.done && (visit.started && !visit.cancelled ||
                    visit.type.equals(ScheduleItem.ItemType.Activity)))) {
                // The comparison uses <=, so among items with equal earliest start times the last
                // one wins. For example, qualifying items at indexes 1 and 3 both starting at
                // 08:00 give position 3. With no qualifying item, position stays 0.
                if (smallestDate == null || visit.startTime.compareTo(smallestDate) <= 0) {
                    position = i;
                    smallestDate = visit.startTime;
                }
            }
        }
        view.scrollToPosition(position);
    }

    @Override
    public final void attachView(final BaseView view) {
        this.view = (ItemListView) view;
        this.view.showLoadingBar();
        initialLoad = true;
        loadVisits();
    }

    @Override
    public final void start() {
        // Clears the view reference. Observer callbacks then skip every view update until
        // attachView sets it again.
        view = null;
    }

    @Override
    public final void stop() {
        // Expects a view and both disposables to be set. A filter left in SIGN mode drops back to
        // select mode, so the sign dialog is not shown again on return.
        view.stopRefreshing();
        loadDisposable.dispose();
        refreshDisposable.dispose();
        if (filter.isUsable() && filter.getMode() == TimelineFilter.FilterMode.SIGN) {
            filter.enterSelectMode();
        }
    }

    @Override
    public final void detachView2() {
        loadData();
    }

    /**
     * Completion handler for a load. Each callback goes through isViewAttached, which updates the
     * view before deciding whether to show a result message.
     */
    protected final class TimelineObserver implements CompletableObserver {
        @Override
        public final void onComplete() {
            if (isViewAttached()) {
                view.showRefreshSucceeded();
            }
        }

        @Override
        public final void onSubscribe(Disposable subscription) {
            // Disposing the earlier subscription first keeps only the newest load running.
            if (loadDisposable != null) {
                loadDisposable.dispose();
            }
            loadDisposable = subscription;
        }

        @Override
        public final void onError(Throwable throwable) {
            Timber.d(throwable);
            if (isViewAttached()) {
                view.showRefreshFailed();
            }
        }

        /**
         * Has side effects on the view: it stops the refresh spinners and hides the loading bar.
         * On the initial load it also enables pull-to-refresh, sets the empty text (Planning
         * feature first, then ActionReg access, then the default), and returns false. The first
         * completion after attachView therefore shows no success or failure message, while a later
         * reload does.
         */
        private boolean isViewAttached() {
            if (view == null) {
                return false;
            }
            view.stopRefreshing();
            view.hideLoadingBar();
            if (initialLoad) {
                view.enableRefresh();
                initialLoad = false;

                if (moduleRights.hasModuleFeature(Module.Planning)) {
                    view.showEmptyText(R.string.empty_timeline_planning);
                } else if (moduleRights.hasModuleAccess(Module.ActionReg)) {
                    view.showEmptyText(R.string.empty_timeline_actionreg);
                } else {
                    view.showEmptyText(R.string.empty_timeline);
                }
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Called by attachView and reload, with a TimelineObserver expected to receive the outcome.
     */
    protected abstract void loadVisits();
    protected abstract void loadData();
}
