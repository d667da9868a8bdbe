/*
 * Loads a department's data from the server and exposes the progress as an observable backed by a
 * PublishSubject. Each load completes the previous subject, creates a new one and subscribes it to
 * the merged department requests. When that stream completes without error, lock departments get a
 * follow-up firmware fetch. getDepartmentObservable reuses the latest subject rather than starting
 * a new load, so the subject field is shared state between the two entry points.
 */
package se.dravavia.tesapp.domain;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.LinkedList;
import java.util.List;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.util.Preconditions2;

public final class DepartmentDataLoader {
    private final ServerDataLoader firmwareLoader;
    private final DataManager dataManager;
    private final ColleagueScheduleDomain colleagueScheduleDomain;
    /**
     * Subject of the most recent load; it stays null until the first load starts.
     */
    private PublishSubject departmentSubject;


    public DepartmentDataLoader(ServerDataLoader firmwareLoader,
                                DataManager dataManager,
                                ColleagueScheduleDomain colleagueScheduleDomain) {
        this.firmwareLoader = firmwareLoader;
        this.dataManager = dataManager;
        this.colleagueScheduleDomain = colleagueScheduleDomain;
    }

    /**
     * Load data for a department
     *
     * @param departmentGuid the id of the department in question
     */
    public Observable loadDepartment(String departmentGuid) {
        // The department must already exist locally, because its id and modules drive the requests
        // and the firmware check.
        Department department = Preconditions2.checkNotNull(dataManager.getDepartment(departmentGuid), "department");
        return loadDepartmentData(department);
    }

    /**
     * When the data request has completed, make sure the correct module-based fetches are done.
     */
    private void checkFirmwareVersions(Department department) {

        // For departments with locks, fetch the recommended firmware versions that are not yet available
        if (department.hasModule(Module.Lock)) {

            // Only versions not yet stored locally are queued, so the list can end up empty.
            List<String> firmwareToFetch = new LinkedList<>();

            String aceVersion = dataManager.getRecommendedAceFirmwareVersion();
            if (!dataManager.hasRecommendedFirmwareForAce(aceVersion)) {
                firmwareToFetch.add(aceVersion);
            }

            String btVersion = dataManager.getRecommendedBTFirmwareVersion();
            // A null Bluetooth version is skipped, so only a known recommended version is queued.
            if (btVersion != null && !dataManager.hasRecommendedFirmwareForBt(btVersion)) {
                firmwareToFetch.add(btVersion);
            }

            // This is called even when the list is empty.
            firmwareLoader.fetchFirmwareVersions(firmwareToFetch);
        }
    }

    private static void logLoadError(Throwable throwable) {
        timber.log.Timber.e(throwable, "Could not perform loadDepartmentData");
    }


    final public Observable getDepartmentObservable(String departmentGuid) {
        // Once any load has started, later calls return that subject and ignore the given guid.
        // Because a PublishSubject does not replay, a subscriber arriving after completion gets
        // only the completion.
        if(departmentSubject==null) return loadDepartment(departmentGuid);
        else {
            return departmentSubject;
        }
    }

    final public Observable loadDepartmentData(Department department){
        // Completing the old subject first lets subscribers of an earlier load finish before the
        // field is replaced.
        if(departmentSubject!=null) departmentSubject.onComplete();
        departmentSubject = PublishSubject.create();
        // In RxJava only the subscribeOn nearest the source takes effect, so the requests are
        // subscribed on the computation scheduler. Events, the error log and the firmware check
        // are delivered on the main thread.
        Observable.merge(firmwareLoader.buildDepartmentRequests(department.getId()))
                .subscribeOn(Schedulers.computation())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> logLoadError(throwable))
                .doOnComplete(() -> {
                    // This runs only on normal completion; after an error, the error is logged and
                    // forwarded to the subject, and no firmware fetch happens.
                    checkFirmwareVersions(department);
                })
                .subscribe(departmentSubject);
        return departmentSubject;
    }
}
