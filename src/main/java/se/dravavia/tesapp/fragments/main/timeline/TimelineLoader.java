/*
 * Builds the timeline's list of ScheduleItem entries from DataManager queries exposed as Realm
 * result streams. Each stream drops emissions whose results are not loaded yet, converts the
 * results to ScheduleItem objects, and load joins six such streams with combineLatest into one
 * list ordered by ScheduleItem's own comparison. The combined stream emits only after every source
 * has delivered loaded results once, and again whenever any source changes. loadDoneVisits is a
 * separate stream that gives done visits as their own sorted list.
 */
package se.dravavia.tesapp.fragments.main.timeline;

import android.content.Context;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Activity;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.data.models.PersonnelActivity;
import se.dravavia.tesapp.data.models.PersonnelInfo;
import se.dravavia.tesapp.data.models.ScheduleVisit;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.data.models.WorkShift;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.views.personinfo.ScheduleItem;

public final class TimelineLoader {

    private DataManager dataManager;
    private Context context;
    private SessionUserPrefs sessionManager;

    public TimelineLoader(DataManager dataManager, Context context, SessionUserPrefs sessionManager) {
        this.dataManager = dataManager;
        this.context = context;
        this.sessionManager = sessionManager;
    }

    /**
     * The capacity is twice the shift count because each shift yields a start entry plus a stop
     * entry; a shift with no stop date, such as one still running, yields only its start.
     */
    private static List workShiftEntries(RealmResults<WorkShift> workShifts) throws Exception {
        List<ScheduleItem> entries = new ArrayList<>(workShifts.size() * 2);
        for (WorkShift shift : workShifts) {
            entries.add(new ScheduleItem(ScheduleItem.ItemType.WorkShiftStart, shift.getStartDate()));
            if (shift.getStopDate() != null) {
                entries.add(new ScheduleItem(ScheduleItem.ItemType.WorkShiftStop, shift.getStopDate()));
            }
        }
        return entries;
    }

    private List scheduleVisitEntries(RealmResults<ScheduleVisit> visits) throws Exception {
        List<ScheduleItem> entries = new ArrayList<>(visits.size());
        for (ScheduleVisit visit : visits) {
            entries.add(scheduledVisitToEntry(visit));
        }
        return entries;
    }

    public final ScheduleItem scheduledVisitToEntry(ScheduleVisit visit) {
        return new ScheduleItem(visit, context, dataManager);
    }

    public final ScheduleItem visitToEntry(Visit visit) {
        return new ScheduleItem(visit, context, dataManager);
    }

    private List visitsWithStartEntries(RealmResults<Visit> visits) throws Exception {
        List<ScheduleItem> entries = new ArrayList<>(visits.size());
        for (Visit visit : visits) {
            entries.add(visitToEntry(visit));
        }
        return entries;
    }

    private List visitsWithoutDoneEntries(RealmResults<Visit> visits) throws Exception {
        List<ScheduleItem> entries = new ArrayList<>(visits.size());
        for (Visit visit : visits) {
            entries.add(visitToEntry(visit));
        }
        return entries;
    }

    /**
     * Re-emits a freshly converted and sorted list each time the done-visit results change, once
     * they are loaded.
     */
    final Flowable<List<ScheduleItem>> loadDoneVisits() {
        return dataManager.getDoneVisits().asFlowable()
                .filter((Predicate<RealmResults<Visit>>) RealmResults::isLoaded)
                .map((Function<RealmResults<Visit>, List<ScheduleItem>>) this::sortedVisitEntries);
    }

    private List sortedVisitEntries(RealmResults<Visit> visits) throws Exception {
        List<ScheduleItem> entries = new ArrayList<>(visits.size());
        for (Visit visit : visits) {
            entries.add(visitToEntry(visit));
        }
        // Sorting uses ScheduleItem's natural ordering, so ScheduleItem must be Comparable or this
        // throws at runtime.
        Collections.sort(entries);
        return entries;
    }

    private static List activityEntries(RealmResults<Activity> activities) throws Exception {
        List<ScheduleItem> entries = new ArrayList<>(activities.size());
        for (Activity activity : activities) {
            entries.add(new ScheduleItem(activity));
        }
        return entries;
    }

    private static List personnelActivityEntries(RealmResults<PersonnelActivity> activities) throws Exception {
        List<ScheduleItem> entries = new ArrayList<>(activities.size());
        for (PersonnelActivity activity : activities) {
            entries.add(new ScheduleItem(activity));
        }
        return entries;
    }

    /**
     * Each record can add a schedule start, a schedule stop, both or neither, depending on which
     * of its work times are non-null.
     */
    private static List personnelInfoEntries(RealmResults<PersonnelInfo> info) throws Exception {
        List<ScheduleItem> entries = new ArrayList<>();
        for (PersonnelInfo pInfo : info) {
            if(pInfo.getWorkStart() != null) {
                entries.add(new ScheduleItem(ScheduleItem.ItemType.ScheduleStart, pInfo.getWorkStart()));
            }
            if(pInfo.getWorkStop() != null) {
                entries.add(new ScheduleItem(ScheduleItem.ItemType.ScheduleStop, pInfo.getWorkStop()));
            }
        }
        return entries;
    }

    /**
     * With shouldLoadDoneVisits true, the visits stream uses the query that leaves out done
     * visits; with false it uses the query for all visits with a start date.
     */
    public final Flowable load(boolean shouldLoadDoneVisits) {
        // When the data manager is not usable, the caller gets a stream holding one empty list,
        // which it can render as an empty timeline.
        if(!dataManager.isUsable()) {
            // Emit the empty list itself as the single item
            return Flowable.just((Object) new ArrayList());
        }

        Flowable visitsObservable;
        if (shouldLoadDoneVisits) {
            visitsObservable = dataManager.getVisitsWithStartDateWithoutDone().asFlowable()
                    .filter((Predicate<RealmResults<Visit>>) RealmResults::isLoaded)
                    .map((Function<RealmResults<Visit>, List>) this::visitsWithoutDoneEntries);
        } else {
            visitsObservable = dataManager.getVisitsWithStartDate().asFlowable()
                    .filter((Predicate<RealmResults<Visit>>) RealmResults::isLoaded)
                    .map((Function<RealmResults<Visit>, List>) this::visitsWithStartEntries);
        }

        // combineLatest waits for each of the six sources to emit at least once, so the timeline
        // stays empty until every query has loaded; later changes to any single source rebuild the
        // whole merged list from the latest value of each.
        return Flowable.combineLatest(
                dataManager.getWorkshifts()
                        .filter((Predicate<RealmResults<WorkShift>>) RealmResults::isLoaded)
                        .map((Function<RealmResults<WorkShift>, List>) TimelineLoader::workShiftEntries),
                visitsObservable,
                dataManager.getScheduledVisitsFilterStarted().asFlowable()
                        .filter((Predicate<RealmResults<ScheduleVisit>>) RealmResults::isLoaded)
                        .map((Function<RealmResults<ScheduleVisit>, List>) this::scheduleVisitEntries),
                dataManager.getActivitiesWithStartDate().asFlowable()
                        .filter((Predicate<RealmResults<Activity>>) RealmResults::isLoaded)
                        .map((Function<RealmResults<Activity>, List>) TimelineLoader::activityEntries),
                dataManager.getPersonnelActivitiesFilterStarted().asFlowable()
                        .filter((Predicate<RealmResults<PersonnelActivity>>) RealmResults::isLoaded)
                        .map((Function<RealmResults<PersonnelActivity>, List>) TimelineLoader::personnelActivityEntries),
                dataManager.getPersonnelInfo().asFlowable()
                        .filter((Predicate<RealmResults<PersonnelInfo>>) RealmResults::isLoaded)
                        .map((Function<RealmResults<PersonnelInfo>, List>) TimelineLoader::personnelInfoEntries),
                TimelineLoader::mergeSorted
        );
    }

    /**
     * Concatenates the six lists and sorts them together. Collections.sort is stable, so items
     * that compare equal keep the concatenation order: shifts, then visits, scheduled visits,
     * activities, personnel activities and personnel info.
     */
    private static List mergeSorted(List workShifts,
                                    List visits,
                                    List scheduledVisits,
                                    List activities,
                                    List personnelActivities,
                                    List personnelInfo) throws Exception {
        List<ScheduleItem> merged = new ArrayList<>();
        merged.addAll(workShifts);
        merged.addAll(visits);
        merged.addAll(scheduledVisits);
        merged.addAll(activities);
        merged.addAll(personnelActivities);
        merged.addAll(personnelInfo);
        Collections.sort(merged);
        return merged;
    }

    public final ColleagueInfo getColleague(String id){
        return dataManager.getColleagueInfo(id);
    }
}
