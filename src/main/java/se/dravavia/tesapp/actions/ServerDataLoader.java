/*
 * Sends server requests through ServerHandler and stores their results with DataSaver, its Realm
 * factory or AlarmHandler. buildDepartmentRequests and buildPlanningRequests only assemble lists
 * of Observables chosen by the user's modules and roles, each with its save step attached, and
 * return them unsubscribed so the caller decides how to run them. The fetch methods subscribe at
 * once, store what arrives and report to an optional callback. Each request carries the session
 * that SessionUserPrefs holds at the moment the request is built.
 */
package se.dravavia.tesapp.actions;

import timber.log.Timber;
import android.text.TextUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.tesapp.actions.callbacks.ColleagueCallback;
import se.dravavia.tesapp.actions.callbacks.ResultCallback;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.data.models.FirmwareSignature;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.TBDN;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.MessageDomain;
import se.dravavia.tesapp.managers.alarm.AlarmHandler;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.actionhandler.actions.AlarmReasonsAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetActivityTypesAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetAlarmsAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetAllAlarmsAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetAllColleaguesAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetCancelledReasonsAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetChatMessageAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetColleaguesAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetFirmwareAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetLockInfoAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetLockSecretAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetLssWorkTypesAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetPatientScheduleAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetPersonInfoAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetRejectedReasonsAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetScheduleAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetServicesAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetVisitNamesAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.VisitHistoryAction;
import se.dravavia.tesapp.tesrest.model.actiondata.department.LockInfoReceivedData;
import se.dravavia.tesapp.tesrest.model.generaldata.ColleagueDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ListItemsDto;
import se.dravavia.tesapp.tesrest.model.generaldata.LockDto;
import se.dravavia.tesapp.tesrest.model.generaldata.LockSecretDto;
import se.dravavia.tesapp.tesrest.model.generaldata.LssWorkTypesListDto;
import se.dravavia.tesapp.tesrest.model.generaldata.PatientScheduleDto;
import se.dravavia.tesapp.tesrest.model.generaldata.PersonDto;

public final class ServerDataLoader {
    /**
     * Besides its save methods, its realmFactory supplies the session Realms that
     * storeDepartmentData writes to directly.
     */
    private final DataSaver dataStore;
    public final ServerHandler serverHandler;

    private final AccessControl permissions;
    /**
     * Used here only for fetchMessages in buildPlanningRequests.
     */
    private MessageDomain settings;
    public final SessionUserPrefs loginManager;
    /**
     * Receives the alarm lists from fetchAlarms and fetchAllAlarms.
     */
    private final AlarmHandler listStore;

    public ServerDataLoader(final DataSaver dataStore,
                            final ServerHandler serverHandler,
                            final AccessControl permissions,
                            final MessageDomain settings,
                            final SessionUserPrefs loginManager,
                            final AlarmHandler listStore) {
        this.dataStore = dataStore;
        this.serverHandler = serverHandler;
        this.permissions = permissions;
        this.settings = settings;
        this.loginManager = loginManager;
        this.listStore = listStore;
    }

    /**
     * The list may be empty when the user has none of the checked modules or roles; departmentId
     * is used only by the zipped person and lock request.
     */
    public List<Observable<?>> buildDepartmentRequests(String departmentId) {
        List<Observable<?>> requestList = new ArrayList<>();

        if(permissions.hasModuleFeature(Module.LSS)){
            requestList.add(serverHandler.addAction(new GetLssWorkTypesAction(), loginManager.getSession(), false)
                    .doOnNext((LssWorkTypesListDto lssWorkTypesList) -> dataStore.saveLssWorkTypes(lssWorkTypesList)));
        }
        if(permissions.hasModuleAccess(Module.Alarm)) {
            requestList.add(serverHandler.addAction(new AlarmReasonsAction(), loginManager.getSession(), false)
                    .doOnNext(this::saveAlarmReasons));
        }
        // Lock data needs the Lock module plus at least one of the LockInstall, LSSPerformer or
        // Performer roles.
        if (permissions.hasModuleAccess(Module.Lock) && (permissions.hasRole(Role.LockInstall) || permissions.hasRole(Role.LSSPerformer) || permissions.hasRole(Role.Performer))) {
            final Observable<LockInfoReceivedData> lockInfoRequest = serverHandler.addAction(new GetLockInfoAction(), loginManager.getSession(), false);

            // zip pairs the first emission of the person request with the first of the lock
            // request before storing both, so persons are saved before locks look them up. If
            // either request fails, the zipped stream fails and nothing is stored. It emits the
            // Completable returned by storeDepartmentData, not the data itself.
            requestList.add(Observable.zip(
                        serverHandler.addAction(new GetPersonInfoAction(), loginManager.getSession(), false),
                        lockInfoRequest,
                        (personsData, lockData) -> storeDepartmentData(departmentId, personsData, lockData)
                ));
        }

        return requestList;
    }

    private void saveAlarmReasons(ListItemsDto dto) throws Exception {
        // The tag string selects which category of the shared list-item storage the parameters are
        // saved under; the other save helpers below differ only in their tag.
        dataStore.saveListItems(dto.parameters, "ALARM_REASON");
    }

    /**
     * Uses two separate Realm instances and transactions. The person transaction is committed
     * first, so the lock step's Person query can find the persons just written.
     */
    private Completable storeDepartmentData(String departmentId, Object personsData, Object lockData) throws Exception {
        List persons = (List) personsData;
        Realm personRealm = dataStore.realmFactory.getSessionRealm();
        try {
        Department department = DataSaver.findDepartment(personRealm, departmentId);
        // An unknown department is skipped without opening a transaction, and the lock step below
        // does the same.
        if (department != null) {
            personRealm.beginTransaction();
            // Both lists are rebuilt from the new data; clearing them removes only the links, not
            // the Person objects stored in Realm.
            department.getPersons().clear();
            department.getInactives().clear();
            if (persons != null) {
                for (PersonDto dto : (List<PersonDto>) persons) {
                    Person person = personRealm.copyToRealmOrUpdate(DtoMapper.toPerson(dto));
                    department.getPersons().add(person);
                    // An inactive person ends up in both the persons list and the inactives list.
                    if (person.isInactive()) {
                        department.getInactives().add(person);
                    }
                }
            }
            personRealm.commitTransaction();
        }
        } finally {
            // If an exception is thrown mid-write, the open transaction is cancelled before
            // closing, so no partial department update is kept.
            if (personRealm.isInTransaction()) {
                personRealm.cancelTransaction();
            }
            personRealm.close();
        }

        LockInfoReceivedData lockInfoData = (LockInfoReceivedData) lockData;
        Realm lockRealm = dataStore.realmFactory.getSessionRealm();
        try {
        Department lockDepartment = DataSaver.findDepartment(lockRealm, departmentId);
        if (lockDepartment != null) {
            lockRealm.beginTransaction();
            // A null locks list still opens and commits an empty transaction.
            if (lockInfoData.locks != null) {
                for (LockDto dto : lockInfoData.locks) {
                    List<String> personIds = dto.personIds;
                    RealmList lockPersons = new RealmList<>();
                    if (personIds.size() > 0) {
                        // match any of the lock's person ids
                        RealmQuery personQuery = lockRealm.where(Person.class).equalTo("ID", personIds.get(0));
                        // Example: ids "a", "b", "c" build ID == "a" OR ID == "b" OR ID == "c". A
                        // lock with no ids gets an empty person list.
                        for (int index = 1; index < personIds.size(); index++) {
                            personQuery.or().equalTo("ID", personIds.get(index));
                        }
                        lockPersons.addAll(personQuery.findAll());
                    }
                    LockInfo info = lockRealm.copyToRealmOrUpdate(DtoMapper.toLockInfo(dto, lockInfoData.recommendedAce, lockInfoData.recommendedBt, lockPersons, lockDepartment));
                    TBDN tbdn = info.getTBDN();
                    // The lock's TBDN, when present, is linked to the same department as the lock.
                    if (tbdn != null) {
                        tbdn.setDepartment(lockDepartment);
                    }
                    // A firmware signature is stored only when the lock has a recommended firmware
                    // version and the DTO's signature is non-empty.
                    if (info.getRecommendedFirmwareVersion() != null && !TextUtils.isEmpty(dto.signature)) {
                        String deviceAddress = info.getDeviceAddress();
                        String recommendedFirmwareVersion = info.getRecommendedFirmwareVersion();
                        String signature = dto.signature;
                        FirmwareSignature firmwareSignature = new FirmwareSignature();
                        firmwareSignature.setDeviceAddress(deviceAddress);
                        firmwareSignature.setFirmwareVersion(recommendedFirmwareVersion);
                        firmwareSignature.setSignature(signature);
                        lockRealm.copyToRealmOrUpdate(firmwareSignature);
                    }
                }
            }
            lockRealm.commitTransaction();
        }
        } finally {
            if (lockRealm.isInTransaction()) {
                lockRealm.cancelTransaction();
            }
            lockRealm.close();
        }

        // Returned only to give the zip combiner a value, since all writes above have already
        // finished.
        return Completable.complete();
    }

    public List<Observable<?>> buildPlanningRequests() {
        List<Observable<?>> requestList = new ArrayList<>();

        // ActionReg or Planning unlocks the shared reference lists; only Planning adds the
        // personnel schedule.
        if(permissions.hasModuleFeature(Module.ActionReg) || permissions.hasModuleFeature(Module.Planning)){
            requestList.add(serverHandler.addAction(new GetServicesAction(), loginManager.getSession(), false)
                .doOnNext(dataStore::saveServices));
            requestList.add(serverHandler.addAction(new GetVisitNamesAction(), loginManager.getSession(), false)
                .doOnNext(this::saveVisitNames));
            requestList.add(serverHandler.addAction(new GetCancelledReasonsAction(), loginManager.getSession(), false)
                .doOnNext(this::saveCancelledReasons));
            requestList.add(serverHandler.addAction(new GetRejectedReasonsAction(), loginManager.getSession(), false)
                .doOnNext(this::saveRejectedReasons));
            requestList.add(serverHandler.addAction(new GetActivityTypesAction(), loginManager.getSession(), false)
                .doOnNext(this::saveActivityTypes));

            if(permissions.hasModuleFeature(Module.Planning)){
                requestList.add(serverHandler.addAction(new GetScheduleAction(), loginManager.getSession())
                        .doOnNext(dataStore::savePersonnelSchedule));
            }
        }

        // This block checks hasModuleAccess instead of hasModuleFeature and also needs the
        // Performer role.
        if ((permissions.hasModuleAccess(Module.Planning) || permissions.hasModuleAccess(Module.ActionReg)) && permissions.hasRole(Role.Performer)) {
            requestList.add(serverHandler.addAction(new VisitHistoryAction(), loginManager.getSession())
                    .doOnNext(dataStore::saveVisits));

            // The message fetch is turned into an Observable so it fits into the same request
            // list.
            requestList.add(settings.fetchMessages().toObservable());
        }

        return requestList;
    }

    private void saveVisitNames(ListItemsDto dto) throws Exception {
        dataStore.saveListItems(dto.parameters, "VISIT_NAME");
    }

    private void saveCancelledReasons(ListItemsDto dto) throws Exception {
        dataStore.saveListItems(dto.parameters, "VISITEXCEPT_CANCEL");
    }

    private void saveRejectedReasons(ListItemsDto dto) throws Exception {
        dataStore.saveListItems(dto.parameters, "VISITEXCEPT_MISSED");
    }

    private void saveActivityTypes(ListItemsDto dto) throws Exception {
        dataStore.saveListItems(dto.parameters, "ACTIVITY_TYPE");
    }

    /**
     * Sends one request per version and subscribes at once, saving each result on its own; an
     * empty list sends nothing.
     */
    public void fetchFirmwareVersions(List<String> versions) {
        for (String version : versions) {
            GetFirmwareAction action = new GetFirmwareAction();
            action.setFirmwareVersion(version);
            serverHandler.addAction(action, loginManager.getSession())
                    .subscribe(dataStore::saveFirmwareVersion);
        }
    }

    public void fetchLockSecret(String deviceAddress, ResultCallback callback) {
        final GetLockSecretAction action = new GetLockSecretAction();
        action.setDeviceAddress(deviceAddress);
        // A result calls onResult with the needsChange flag and the secret; a failure calls onDone
        // and drops the error.
        serverHandler.addAction(action, loginManager.getSession(), false).subscribe(
                lockSecretFetched -> notifyLockSecret(callback, lockSecretFetched),
                error -> notifyLockSecretError(callback, error)
                        );
    }

    private static void notifyLockSecret(ResultCallback callback, LockSecretDto lockSecretFetched) throws Exception {
        callback.onResult(lockSecretFetched.needsChange, lockSecretFetched.secret);
    }

    private static void notifyLockSecretError(ResultCallback callback, Throwable error) throws Exception {
        callback.onDone();
    }

    public Disposable fetchAllColleagues(ColleagueCallback callback) {
        final GetAllColleaguesAction action = new GetAllColleaguesAction();
        // Returns the Disposable so the caller can cancel the request; fetchColleagues differs
        // only in the action it sends.
        return serverHandler.addAction(action, loginManager.getSession(), false)
                .subscribe(colleagues -> handleColleagues(callback, colleagues), error -> notifyColleagueError(callback, error));
    }

    public Disposable fetchColleagues(ColleagueCallback callback) {
        final GetColleaguesAction action = new GetColleaguesAction();
        return serverHandler.addAction(action, loginManager.getSession(), false)
                .subscribe(colleagues -> handleColleagues(callback, colleagues), error -> notifyColleagueError(callback, error));
    }

    /**
     * The static error consumer and the list consumer below use a null callback, for callers that
     * subscribe on their own: lists are saved and failures are ignored.
     */
    public static Consumer<Throwable> colleagueErrorHandler() {
        return error -> notifyColleagueError(null, error);
    }

    private static void notifyColleagueError(ColleagueCallback callback, Throwable error) throws Exception {
        if (callback != null) callback.onFailure();
    }

    public Consumer<List<ColleagueDto>> colleagueListConsumer() {
        return colleagues -> handleColleagues(null, colleagues);
    }

    /**
     * Example: a non-null list, even an empty one, is saved and then triggers onSuccess; a null
     * list saves nothing and triggers onNoData. With no callback, only the save happens.
     */
    private void handleColleagues(ColleagueCallback callback, List colleagues) throws Exception {
        final boolean callbackMissing = callback == null;

        if (colleagues != null) {
            dataStore.saveColleagues(colleagues);

            if (callbackMissing) {
                return;
            }

            callback.onSuccess();
        } else if (!callbackMissing) {
            callback.onNoData();
        }
    }

    public void fetchAlarms(String dm80Uuid) {
        GetAlarmsAction action = new GetAlarmsAction();
        action.setDm80Uuid(dm80Uuid);
        // The result is switched to the main thread, so AlarmHandler.handleAlarms runs there.
        serverHandler.addAction(action, loginManager.getSession())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> storeAlarms(dm80Uuid, list));
    }

    private void storeAlarms(String dm80Uuid, List list) throws Exception {
        listStore.handleAlarms(list, dm80Uuid);
    }

    public void fetchAllAlarms() {
        GetAllAlarmsAction action = new GetAllAlarmsAction();
        serverHandler.addAction(action, loginManager.getSession())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> storeAlarms(action.getAnsweredBy(), list));
    }

    public void fetchChatMessages(String userId, String colleagueId, int seq, boolean onlyUnseen) {
        final GetChatMessageAction getChatMessagesAction = new GetChatMessageAction();
        getChatMessagesAction.setUserId(userId);
        getChatMessagesAction.setColleagueId(colleagueId);
        getChatMessagesAction.setSeq(seq);
        getChatMessagesAction.setOnlyUnseen(onlyUnseen);

        // Failures are only logged; the caller gets no signal.
        serverHandler.addAction(getChatMessagesAction, loginManager.getSession(), false).subscribe(this::storeChatHistory, ServerDataLoader::logChatError);
    }

    private void storeChatHistory(List result) throws Exception {
        // Null or empty results are skipped; messages are saved with the current user's id.
        if (result != null && result.size() > 0) {
            dataStore.saveChatMessages(result, loginManager.getUserId());
        }
    }

    private static void logChatError(Throwable error) throws Exception {
        Timber.w(error, "Failed to get the list of ChatHistory");
    }

    public void fetchUnseenChats(String userId) {
        // Requests unseen messages from any colleague, starting at sequence 0.
        fetchChatMessages(userId, null, 0, true);
    }

    /**
     * Returned unsubscribed, so the caller subscribes and handles both result and errors.
     */
    public Observable<List<PatientScheduleDto>> getPatientSchedule(String id, Date startDate, Date endDate) {
        final GetPatientScheduleAction patientScheduleAction = new GetPatientScheduleAction(id, startDate, endDate);

        return serverHandler.addAction(patientScheduleAction, loginManager.getSession());
    }
}
