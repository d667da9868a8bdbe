/*
 * Serves schedule data about colleagues. refreshSchedule runs all requests from the loader's
 * buildPlanningRequests together. Visit-history and schedule requests are each built here for one
 * person and a from–to date range, then queued on the loader's server handler under the department
 * GUID from its login manager. Patient schedules go straight to the loader. The loader is the only
 * state held.
 */
package se.dravavia.tesapp.domain;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetColleagueScheduleAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetColleagueVisitHistory;
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.personnelschedule.PersonnelSchedule;
import se.dravavia.tesapp.tesrest.model.generaldata.PatientScheduleDto;

public final class ColleagueScheduleDomain {
    private final ServerDataLoader scheduleRepository;

    public ColleagueScheduleDomain(ServerDataLoader scheduleRepository) {
        this.scheduleRepository = scheduleRepository;
    }

    public synchronized Completable refreshSchedule() {
        // Merges the planning requests, subscribing to all of them at once on the computation
        // scheduler, and drops their items. The Completable completes once every request completes
        // and fails on the first error. Nothing runs until it is subscribed.
        return Observable.merge(scheduleRepository.buildPlanningRequests())
                .subscribeOn(Schedulers.computation()).ignoreElements();
    }

    public Observable<List<VisitReceivedData>> getVisitHistory(String personId, Date from, Date to) {
        ServerDataLoader scheduleRepository = this.scheduleRepository;
        GetColleagueVisitHistory history = new GetColleagueVisitHistory(personId, from, to);
        return scheduleRepository.serverHandler.addAction(history,
                scheduleRepository.loginManager.getDepartmentGuid());
    }

    public Observable<PersonnelSchedule> getColleagueSchedule(String personId, Date from, Date to) {
        ServerDataLoader scheduleRepository = this.scheduleRepository;
        GetColleagueScheduleAction action = new GetColleagueScheduleAction(personId, from, to);
        return scheduleRepository.serverHandler.addAction(action,
                scheduleRepository.loginManager.getDepartmentGuid());
    }

    public Observable<List<PatientScheduleDto>> getPatientSchedules(String personId, Date from, Date to) {
        return scheduleRepository.getPatientSchedule(personId, from, to);
    }
}
