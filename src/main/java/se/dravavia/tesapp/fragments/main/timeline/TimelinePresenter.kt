/*
 * Builds a colleague's timeline for the 24 hours around now from two sources. getColleagueSchedule
 * supplies scheduled visits and personnel activities, and getVisitHistory supplies past visits.
 * deliver picks the colleague and calls loadVisits. Each source is mapped on the main thread into
 * a sorted list of ScheduleItems. zip then pairs the two results, merges and re-sorts them, and
 * passes the merged list to the view. TimelineObserver gets only completion or an error.
 */
package se.dravavia.tesapp.fragments.main.timeline

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import io.reactivex.functions.BiFunction
import io.realm.RealmList
import java.util.Collections
import java.util.Date
import se.dravavia.tesapp.activities.errors.VisitStarter
import se.dravavia.tesapp.actions.DtoMapper
import se.dravavia.tesapp.callbacks.ResponseCallback
import se.dravavia.tesapp.data.models.ColleagueInfo
import se.dravavia.tesapp.data.models.Person
import se.dravavia.tesapp.data.models.Visit
import se.dravavia.tesapp.domain.AccessControl
import se.dravavia.tesapp.domain.ColleagueScheduleDomain
import se.dravavia.tesapp.domain.FeatureManager
import se.dravavia.tesapp.managers.navigation.Navigator
import se.dravavia.tesapp.messages.ActionRequest
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitReceivedData
import se.dravavia.tesapp.tesrest.model.actiondata.personnelschedule.PersonnelSchedule
import se.dravavia.tesapp.util.DateHelper
import se.dravavia.tesapp.views.personinfo.ScheduleItem

class TimelinePresenter(loader: TimelineLoader,
    visitActions: VisitStarter,
    router: Navigator,
    moduleRights: AccessControl,
    visitService: ColleagueScheduleDomain,
    filter: TimelineFilter,
    eventManager: FeatureManager)
            : BaseTimelinePresenter<ActionRequest>(loader, visitActions, router, moduleRights, visitService, filter, eventManager),
    ResponseCallback {
    /**
     * Set by deliver; while null, loadVisits fetches nothing.
     */
    private var selectedColleague: ColleagueInfo? = null

    /**
     * loadVisits does nothing while selectedColleague is null, so the colleague is looked up
     * first; if getColleague returns null, nothing loads and showTitle gets null.
     */
    override fun deliver(colleagueId: String) {
        selectedColleague = router.getColleague(colleagueId)
        loadVisits()
        view.showTitle(selectedColleague?.name)
    }

    override fun loadVisits() {
        selectedColleague?.let {
            // The same personnel code keys both requests.
            val personnelCode = it.personnelCode

            val now = Date()
            // Both requests share one window, 12 hours either side of a single Date; a load at
            // 14:00 asks for 02:00 to 02:00 the next day.
            val startOffset = DateHelper.addHours(now, -12)
            val endOffset = DateHelper.addHours(now, 12)
            val activities = visitService
                    .getColleagueSchedule(personnelCode, startOffset, endOffset)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        val scheduleItemList = ArrayList<ScheduleItem>()
                        // If the response is not a PersonnelSchedule, this cast throws inside map,
                        // and the error goes to the subscriber instead of the view.
                        val colleagueScheduleList = it as PersonnelSchedule

                        for (visit in colleagueScheduleList.visits) {
                            // Scheduled visits become entries through the router, while activities
                            // are wrapped directly by the ScheduleItem constructor.
                            val scheduledVisit = DtoMapper.toScheduleVisit(visit)
                            scheduleItemList.add(router.scheduledVisitToEntry(scheduledVisit))
                        }
                        for (activity in colleagueScheduleList.activities) {
                            val personnelActivity = DtoMapper.toPersonnelActivity(activity)
                            scheduleItemList.add(ScheduleItem(personnelActivity))
                        }

                        Collections.sort(scheduleItemList)
                        scheduleItemList
                    }

            val calls = visitService.getVisitHistory(personnelCode, startOffset, endOffset)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        val scheduleItemList = ArrayList<ScheduleItem>()
                        val visitReceivedDataList = it as List<VisitReceivedData>

                        for (pastVisit in visitReceivedDataList) {
                            val actions = DtoMapper.toActions(pastVisit.actions)
                            // Each history record becomes a Visit under the record's id, and
                            // DtoMapper applies the record's data and converted actions to it.
                            val visit = DtoMapper.applyVisitData(pastVisit, Visit(pastVisit.id), actions)
                            // This replaces whatever persons list applyVisitData left with a new
                            // list holding a single Person named from the record's personName.
                            visit.persons = RealmList<Person>()
                            val person = Person()
                            person.name = pastVisit.personName
                            visit.persons.add(person)
                            scheduleItemList.add(router.visitToEntry(visit))
                        }
                        Collections.sort(scheduleItemList)
                        scheduleItemList
                    }

            // Visit history and scheduled items are shown as one sorted timeline
            Observable.zip<List<ScheduleItem>, List<ScheduleItem>, List<ScheduleItem>>(
                    calls,
                    activities,

                    BiFunction { callResult, activityResult ->
                        val combined = ArrayList<ScheduleItem>()
                        // zip emits only after both sources have emitted, and it pairs their
                        // emissions in order. If either source fails, showItems is not called and
                        // the observer gets the error. Past visits are added first, but the sort
                        // below decides the final order.
                        combined.addAll(callResult)
                        combined.addAll(activityResult)
                        // A list with zero or one item is already in order, so the sort is
                        // skipped.
                        if (combined.size > 1) {
                            Collections.sort(combined)

                        }
                        combined
                    })

                    .doOnNext { view.showItems(it) }
                    .ignoreElements()
                    .subscribe(TimelineObserver())
        }
    }

    /**
     * Starts no request; it only sets refreshDisposable to a Disposable that does nothing when
     * disposed.
     */
    override fun loadData() {
        refreshDisposable = Disposables.empty()
    }

    /**
     * No timeline item is ever marked as selected.
     */
    override fun isSelected(item: ScheduleItem?): Boolean {
        return false
    }
}
