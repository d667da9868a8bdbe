/*
 * Shows one person's patient schedule as a timeline. The window runs from 8 hours before to 12
 * hours after the moment of loading. loadVisits fetches the schedules through
 * ColleagueScheduleDomain and maps them with PatientScheduleMapper into sorted ScheduleItems. It
 * hands the list to the view on the main thread. Because of ignoreElements, TimelineObserver gets
 * only completion or an error, never the items.
 */
package se.dravavia.tesapp.fragments.main.timeline

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import java.util.Date
import se.dravavia.tesapp.activities.errors.VisitStarter
import se.dravavia.tesapp.callbacks.ExtendedSelectPresenter
import se.dravavia.tesapp.data.models.Person
import se.dravavia.tesapp.domain.AccessControl
import se.dravavia.tesapp.domain.ColleagueScheduleDomain
import se.dravavia.tesapp.domain.FeatureManager
import se.dravavia.tesapp.managers.navigation.Navigator
import se.dravavia.tesapp.messages.ActionResponse
import se.dravavia.tesapp.util.DateHelper
import se.dravavia.tesapp.views.personinfo.ScheduleItem

class PersonTimelinePresenter(loader: TimelineLoader,
    visitActions: VisitStarter,
    router: Navigator,
    moduleRights: AccessControl,
    visitService: ColleagueScheduleDomain,
    filter: TimelineFilter,
    eventManager: FeatureManager)
    : BaseTimelinePresenter<ActionResponse>(loader, visitActions, router, moduleRights, visitService, filter, eventManager),
    ExtendedSelectPresenter {

    /**
     * While this is null, loadVisits fetches nothing.
     */
    private var person: Person? = null
    /**
     * Hour offsets from now: with -8 and 12, a load at 10:00 asks for 02:00 to 22:00, a 20-hour
     * window.
     */
    private val startOffset = -8
    private val endOffset = 12

    override fun loadVisits() {
        person?.let {
            val id = it.getID()

            // Both window ends are taken from this one Date, so they stay exactly 20 hours apart.
            val now = Date()
            visitService
                    .getPatientSchedules(
                            id,
                            DateHelper.addHours(now, startOffset),
                            DateHelper.addHours(now, endOffset))
                    .map(PatientScheduleMapper())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { view.showItems(it) }
                    .ignoreElements()
                    .subscribe(TimelineObserver())
        }
    }

    override fun loadData() {
        // Starts no request; it only sets refreshDisposable to a Disposable that does nothing when
        // disposed.
        refreshDisposable = Disposables.empty()
    }

    /**
     * No schedule item ever counts as selected here.
     */
    override fun isSelected(item: ScheduleItem?): Boolean {
        return false
    }
}
