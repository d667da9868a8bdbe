/*
 * Presents the visits already done for the approve timeline. loadData first shows the history
 * title. It then loads the done visits from the loader and, on the main thread, gives the view the
 * filter's refreshed mode and then the items. loadVisits refreshes the schedule and hands the
 * result to a TimelineObserver, also on the main thread.
 */
package se.dravavia.tesapp.fragments.main.timeline;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import se.dravavia.tesapp.activities.errors.VisitStarter;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.ColleagueScheduleDomain;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.callbacks.ExtendedListPresenter;
import se.dravavia.tesapp.messages.ExtendedItemListView;
import se.dravavia.tesapp.views.personinfo.ScheduleItem;

public final class ApproveTimelinePresenter
        extends BaseTimelinePresenter<ExtendedItemListView> implements ExtendedListPresenter {

    public ApproveTimelinePresenter(TimelineLoader router, VisitStarter errorNavigator, Navigator navigator, AccessControl accessControl, ColleagueScheduleDomain colleagueScheduleDomain, TimelineFilter filter, FeatureManager featureManager) {
        super(router, errorNavigator, navigator, accessControl, colleagueScheduleDomain, filter, featureManager);
    }

    @Override protected void loadData() {
        view.showHistoryTitle();
        // The subscription is stored in refreshDisposable, a field inherited from the base
        // presenter, so the base class can reach it later.
        refreshDisposable =
                router.loadDoneVisits()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showVisits);
    }

    @Override protected void loadVisits() {
        visitService.refreshSchedule()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TimelineObserver());
    }

    private void showVisits(List<ScheduleItem> visits) throws Exception {
        // updateState runs on every load, before the items are drawn, so the mode the view shows
        // follows the filter's state at that moment.
        view.showFilterMode(filter.updateState());
        view.showItems(visits);
    }
}
