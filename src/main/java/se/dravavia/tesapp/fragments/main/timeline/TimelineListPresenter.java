/*
 * Presents the main schedule timeline. loadData reads whether done visits are kept separate and
 * asks the loader for visits using that flag. On the main thread it then shows the items, followed
 * by a filter mode. loadVisits refreshes the schedule and hands the result to a TimelineObserver.
 */
package se.dravavia.tesapp.fragments.main.timeline;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import se.dravavia.tesapp.activities.errors.VisitStarter;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.ColleagueScheduleDomain;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.callbacks.ExtendedItemPresenter;
import se.dravavia.tesapp.messages.ExtendedScheduleView;
import se.dravavia.tesapp.views.personinfo.ScheduleItem;

public final class TimelineListPresenter
        extends BaseTimelinePresenter<ExtendedScheduleView> implements ExtendedItemPresenter {

    public TimelineListPresenter(TimelineLoader router, VisitStarter errorNavigator, Navigator navigator, AccessControl accessControl, ColleagueScheduleDomain colleagueScheduleDomain, TimelineFilter filter, FeatureManager featureManager) {
        super(router, errorNavigator, navigator, accessControl, colleagueScheduleDomain, filter, featureManager);
    }

    @Override protected void loadData() {
        // The flag is read once and captured by the lambda. The load and the later choice of
        // filter mode therefore use the same value, even if the feature changes while the load is
        // running.
        final boolean separateDoneVisit =
                eventRepository.isDm80FeatureEnabled(Dm80Feature.SeparateDoneVisit);

        // The subscription is kept in the inherited refreshDisposable field, so the base presenter
        // can reach it.
        refreshDisposable =
                router.load(separateDoneVisit)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(b -> onVisitsLoaded(separateDoneVisit, b));

    }

    @Override protected void loadVisits() {
        visitService.refreshSchedule()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TimelineObserver());
    }

    private void onVisitsLoaded(boolean separateDoneVisit, Object visits) throws Exception {
        // The cast assumes the loaded value is a List of ScheduleItem; a value of any other type
        // throws ClassCastException. Items are shown before the filter mode.
        view.showItems((List<ScheduleItem>) visits);

        // When done visits are split out, the mode is forced to NONE and updateState is not
        // called, so the filter's own state is left as it was.
        if (separateDoneVisit) {
            view.showFilterMode(TimelineFilter.FilterMode.NONE);
        } else {
            view.showFilterMode(filter.updateState());
        }
    }
}
