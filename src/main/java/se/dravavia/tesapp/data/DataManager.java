package se.dravavia.tesapp.data;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import util.log.Logger;

import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Case;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.android.network.dtos.LockDto;
import se.dravavia.tesapp.util.MainHandler;
import se.dravavia.tesapp.data.actionpersistence.ActionDataImpl;
import se.dravavia.tesapp.data.actionpersistence.RealmActionPersister;
import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.Activity;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.data.models.AlarmForward;
import se.dravavia.tesapp.data.models.AlarmLogEntry;
import se.dravavia.tesapp.data.models.AlarmSound;
import se.dravavia.tesapp.data.models.AlarmState;
import se.dravavia.tesapp.data.models.Attachment;
import se.dravavia.tesapp.data.models.ChatMessage;
import se.dravavia.tesapp.data.models.ChatMessageUnseen;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.data.models.DetachedVisit;
import se.dravavia.tesapp.data.models.FirmwareSignature;
import se.dravavia.tesapp.data.models.FirmwareVersion;
import se.dravavia.tesapp.data.models.LockHistory;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.LssShift;
import se.dravavia.tesapp.data.models.Message;
import se.dravavia.tesapp.data.models.Note;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.data.models.PerformerRelay;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.PersonnelActivity;
import se.dravavia.tesapp.data.models.PersonnelInfo;
import se.dravavia.tesapp.data.models.Presence;
import se.dravavia.tesapp.data.models.ScheduleVisit;
import se.dravavia.tesapp.data.models.ScheduledService;
import se.dravavia.tesapp.data.models.Service;
import se.dravavia.tesapp.data.models.ServiceId;
import se.dravavia.tesapp.data.models.SessionUser;
import se.dravavia.tesapp.data.models.StoredFeature;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.data.models.WorkShift;
import se.dravavia.tesapp.data.realm.LssWorkShift;
import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.domain.VerificationMethod;
import se.dravavia.tesapp.managers.lock.LockError;
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitStatusType;

public class DataManager {

    /**
     * Appended to a scanned tag so both forms of a stored RFID are tried. Every RFID lookup and
     * removal below checks both.
     */
    public static final String CARE_APP_RFID_SUFFIX = "000225";
    private Realm mAppRealm;
    private Department mDepartment;
    private Realm mRealm;
    private RealmFactory mRealmFactory;
    private Handler mUiThreadHandler;

    public DataManager(RealmFactory realmFactory, MainHandler uiThreadHandler) {
        mRealmFactory = realmFactory;
        mUiThreadHandler = uiThreadHandler;
        openAppRealm();
    }

    public void setSessionRealm(String username, String key) {
        // Only one session realm is held at a time. closeSessionRealm must run first; otherwise
        // this throws before the app realm is touched.
        if (mRealm != null) {
            throw new RuntimeException("Current realm not closed!!!");
        }

        // The query names two cases: personnelId equal to key, and an empty personnelId together
        // with identifier equal to username.
        SessionUser sessionUser= mAppRealm.b(SessionUser.class)
                .a("personnelId", key)
                .c()
                .a()
                .a("personnelId", "")
                .a("identifier",username).b().h();
        if (sessionUser ==null){
            mAppRealm.c();
            // A new SessionUser is created with a random UUID string, and the key and username are
            // stored on it.
            sessionUser =mAppRealm.a(SessionUser.class, UUID.randomUUID().toString());
            sessionUser.setPersonnelId(key);
            sessionUser.setIdentifier(username);
            mAppRealm.b(sessionUser);
            mAppRealm.d();
        }else {
            mAppRealm.c();
            sessionUser.setIdentifier(username);
            mAppRealm.d();
        }

        // The user found or created above decides which session store is opened.
        mRealm = mRealmFactory.createOrRestoreSessionRealm(sessionUser.getRealmName());

        // This must come after mRealm is assigned, since the defaults are read and written through
        // mRealm.
        createDefaultAlarmSignals();
    }

    private void createDefaultAlarmSignals() {
        List<AlarmSound> alarmSounds = getAlarmSounds();
        // Defaults are written only when getAlarmSounds returns an empty list. Any existing sound
        // skips all four.
        if (alarmSounds.size() == 0) {
            mRealm.c();
            AlarmSound md = new AlarmSound();
            md.setPriority(0);
            md.setSound(true);
            md.setVibration(true);
            md.setSoundName("Fire Alarm");
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
            Uri soundUri = Uri.fromFile(new File(file, "Quantum_bell.mp3"));
            // Entries 1 to 4 are created, all sharing the same ringtone file URI at volume 3.
            // Uri.fromFile builds the URI whether or not the file exists.
            for (int i = 1; i < 5; i++) {
                AlarmSound alarmSound = mRealm.a(AlarmSound.class, i);
                alarmSound.setSound(true);
                alarmSound.setUri(soundUri.toString());
                alarmSound.setSoundName("Quantum bell");
                alarmSound.setVolume(3);
                alarmSound.setVibration(true);
                mRealm.b(alarmSound);
            }

            mRealm.d();
        }
    }

    /**
     * This goes through the factory's action data transaction, not mRealm. An unknown id does
     * nothing.
     */
    public void removeAction(final String actionId) {
        mRealmFactory.actionDataTransaction(realm -> {
            ActionDataImpl actionData = realm.b(ActionDataImpl.class)
                    .a("mId", actionId)
                    .h();
            if (actionData != null) {
                actionData.deleteFromRealm();
            }
        });
    }

    /**
     * Returns false when the session realm has no department with this id. mDepartment is then
     * null, and every method that reads it needs a successful call first.
     */
    public boolean setDepartment(String departmentId) {
        mDepartment = getDepartment(departmentId);
        return mDepartment != null;
    }

    public Department getCurrentDepartment() {
        return mDepartment;
    }

    public Department getDepartment(String departmentId) {
        return mRealm.b(Department.class)
                .a("id", departmentId)
                .h();
    }

    /**
     * @return whether a realm has been set and opened, but not closed
     */
    public boolean isUsable() {
        return mRealm != null && !mRealm.j();
    }

    /**
     * The runnable is posted rather than run inline, so it always runs later, even when called
     * from the handler's own thread.
     */
    public void runOnDataManagerThread(Runnable runnable) {
        mUiThreadHandler.post(runnable);
    }


    public Attachment getAttachment(String AttachmentID) {
        return mRealm.b(Attachment.class)
                .a("AttachmentID", AttachmentID)
                .h();
    }

    public PerformerRelay getPerformerRelay(String personId) {
        return mRealm.b(PerformerRelay.class).a("personId", personId).h();
    }

    public RealmResults<PerformerRelay> getPerformerRelays(String personId) {
        return mRealm.b(PerformerRelay.class).a("personId", personId).f();
    }

    public List<Service> getServices() {
        return mRealm.b(Service.class).a("text", Sort.ASCENDING);
    }

    public List<Service> getServices(List<String> serviceIDFilter) {
        RealmQuery<Service> query = mRealm.b(Service.class);
        for (String f : serviceIDFilter) {
            query.d().a("id", f);
        }
        return query.a("text", Sort.ASCENDING);
    }

    /**
     * Returns null for a null person, for a person with no granted services, and when every
     * granted id is in serviceIDFilter. Ids in the filter are left out of the result, and a null
     * filter counts as empty.
     */
    public List<Service> getGrantedServices(Person person, List<String> serviceIDFilter) {
        if (person == null) {
            return null;
        }
        if (serviceIDFilter == null) {
            serviceIDFilter = new ArrayList<>();
        }

        List<ServiceId> serviceIds = person.getGrantedServices();
        if (serviceIds.size() > 0) {
            boolean switchStartPoint = true;
            boolean isAtLeastOneService = false;

            RealmQuery<Service> services = mRealm.b(Service.class);
            for (ServiceId id : serviceIds) {
                if (!serviceIDFilter.contains(id.getId())) {
                    // c() goes between id terms only, never before the first id that is kept.
                    if (!switchStartPoint) {
                        services.c();
                    }
                    switchStartPoint = false;
                    isAtLeastOneService = true;

                    services.a("id", id.getId());
                }
            }
            return isAtLeastOneService ? services.a("text", Sort.ASCENDING) : null;
        }
        return null;
    }

    public Person getPerson(String personId) {
        return mRealm.b(Person.class)
                .a("ID", personId)
                .h();
    }

    public RealmResults<Person> getPersonList() {
        return getPersonList(false);
    }

    /**
     * With showLastNameFirst, the sort is LastName then FirstName, both ascending; otherwise it is
     * FirstName only. The other showLastNameFirst and sortByLastName overloads make the same
     * choice.
     */
    public RealmResults<Person> getPersonList(boolean showLastNameFirst) {
        String[] sortField = showLastNameFirst ? new String[]{"LastName",
                "FirstName"} : new String[]{"FirstName"};
        Sort[] direction = showLastNameFirst ? new Sort[]{Sort.ASCENDING, Sort.ASCENDING} : new Sort[]{Sort.ASCENDING};
        return mDepartment.getPersons().d().a(sortField, direction);
    }

    public RealmResults<Parameter> getTesList(String tesList) {
        return mRealm.b(Parameter.class)
                .a("type", tesList)
                .h("text");
    }

    public RealmResults<Parameter> getTesList(String tesList, String filter) {
        return mRealm.b(Parameter.class)
                .a("type", tesList)
                .b("id", filter, Case.INSENSITIVE)
                .h("text");
    }

    public List<ScheduleVisit> getUpcomingVisits(String personId) {
        RealmQuery<ScheduleVisit> scheduleVisitQuery = mRealm.b(ScheduleVisit.class)
                .a("person.ID", personId);
        return filterStarted(scheduleVisitQuery);
    }

    public RealmResults<PersonnelActivity> getPersonnelActivitiesFilterStarted() {
        RealmQuery<PersonnelActivity> personnelActivityQuery = mRealm.b(PersonnelActivity.class);
        return filterStartedActivities(mRealm, personnelActivityQuery);
    }

    public RealmResults<ScheduleVisit> getScheduledVisitsFilterStarted() {
        return filterStarted(mRealm.b(ScheduleVisit.class));
    }

    /**
     * Each scheduled visit adds its VisitID as a term of visitQuery, with c() between terms. Each
     * Visit found there then adds a d() and VisitID step to query, and the result is sorted by
     * StartDateTime ascending.
     */
    public RealmResults<ScheduleVisit> filterStarted(RealmQuery<ScheduleVisit> query) {
        RealmQuery<Visit> visitQuery = getVisitRealmQuery(mRealm).b("StartDate").a();
        boolean entered = false;
        for (ScheduleVisit visit : query.f()) {
            if (!entered) {
                entered = true;
            } else {
                visitQuery.c();
            }
            visitQuery.a("ID", visit.getVisitID());
        }

        for (Visit visit : visitQuery.b().f()) {
            query.d().a("VisitID", visit.getID());
        }

        RealmResults<ScheduleVisit> res = query.f();
        res.a("StartDateTime", Sort.ASCENDING);

        return res;
    }

    /**
     * This has the same shape as filterStarted, linking PersonnelActivity.InstanceID to
     * Activity.Id. It is static and takes its realm from the caller.
     */
    protected static RealmResults<PersonnelActivity> filterStartedActivities(Realm realm, RealmQuery<PersonnelActivity> query) {
        RealmQuery<Activity> activityQuery = realm.b(Activity.class).b("StartDate").a();
        boolean entered = false;
        for (PersonnelActivity personnelActivity : query.f()) {
            if (!entered) {
                entered = true;
            } else {
                activityQuery.c();
            }
            activityQuery.a("Id", personnelActivity.getInstanceID());
        }

        for (Activity activity : activityQuery.b().f()) {
            query.d().a("InstanceID", activity.getId());
        }

        RealmResults<PersonnelActivity> res = query.f();
        res.a("StartDateTime", Sort.ASCENDING);

        return res;
    }

    public Alarm getAlarm(String id) {
        return mRealm.b(Alarm.class).a("ID", id).h();
    }

    public List<Alarm> getDetachedCopyOfAlarms() {
        return mRealm.c(getAlarms());
    }

    public List<Alarm> getAlarms() {
        return mRealm.b(Alarm.class).f();
    }

    public long getAlarmsWithoutPresenceCount() {
        return getAlarmRealmQuery(new AlarmStatus[]{AlarmStatus.Monitored, AlarmStatus.Assigned}).a()
                .a("RequiresPresence", false).c()
                .a("person")
                .c()
                .e("person.RFID")
                .e("person.RFIDSecond")
                .b()
                .e();
    }

    public RealmResults<Alarm> getAlarms(AlarmStatus... status) {
        return getAlarmRealmQuery(status).a("Priority", Sort.ASCENDING, "TimeReceived", Sort.DESCENDING);
    }

    public List<Alarm> getAlarmHistory(AlarmStatus... status) {
        return getAlarmRealmQuery(status).a("TimeAcknowledged", Sort.DESCENDING);
    }

    /**
     * The flag named first stays false until a status has been added. So c() goes between statuses
     * and never before the first. Each status is compared by its toString(), so renaming an
     * AlarmStatus constant stops matching values stored under the old name.
     */
    private RealmQuery<Alarm> getAlarmRealmQuery(AlarmStatus[] status) {
        RealmQuery<Alarm> query = mRealm.b(Alarm.class).a();
        boolean first = false;
        for (AlarmStatus alarmStatus : status) {
            if (first) {
                query.c();
            } else {
                first = true;
            }
            query.a("Status", alarmStatus.toString());
        }
        return query.b();
    }

    public Visit getVisit(String visitID) {
        Visit visit = getVisitRealmQuery(mRealm)
                .a("ID", visitID)
                .h();
        // This returns null only when neither a live Visit nor a ScheduleVisit with this id
        // exists. Otherwise the missing Visit is rebuilt from its schedule: a SoftDeleted one with
        // the same ID is revived, else a new one is created. c() runs even when nothing is found,
        // so d() below is always reached.
        if (visit == null) {
            //Check if visit already is planned
            mRealm.c();
            ScheduleVisit scheduleVisit = mRealm.b(ScheduleVisit.class)
                    .a("VisitID", visitID)
                    .h();
            if (scheduleVisit != null) {
                visit = mRealm.b(Visit.class)
                        .a("ID", visitID)
                        .a("SoftDeleted", true)
                        .h();
                if (visit != null) {
                    visit.undoSoftDeleted();
                    visit.setScheduleVisit(scheduleVisit);
                    // A revived visit keeps its old actions. Actions from the schedule are added
                    // only when it has none, so they are never doubled.
                    if (visit.getActions().isEmpty()) {
                        setDepartmentAndAction(visit, scheduleVisit);
                    }
                } else {
                    visit = mRealm.a(new Visit(scheduleVisit));
                    setDepartmentAndAction(visit, scheduleVisit);
                }
            }
            mRealm.d();
        }

        return visit;
    }

    /**
     * This writes to mRealm without its own c()/d(), so callers must already be between them, as
     * getVisit is. One Action is added for each ScheduledService.
     */
    private void setDepartmentAndAction(Visit visit, ScheduleVisit scheduleVisit) {
        visit.setDepartment(scheduleVisit.getDepartmentId());
        for (ScheduledService scheduledService : scheduleVisit.getScheduledServiceList()) {
            Action action = new Action(scheduledService);
            visit.getActions().add(mRealm.a(action));
        }
    }

    public RealmResults<Visit> getVisitsWithStartDate() {
        return getVisitRealmQuery(mRealm).b("StartDate").f();
    }

    public RealmResults<Visit> getVisitsWithStartDateWithoutDone() {
        // Visit status is compared by ordinal here and in the other status queries. Inserting or
        // reordering VisitStatusType constants therefore changes which stored visits match.
        return getVisitRealmQuery(mRealm).b("StartDate")
                .b("status", VisitStatusType.Done.ordinal())
                .b("status", VisitStatusType.Skipped.ordinal())
                .b("status", VisitStatusType.PartiallyDone.ordinal()).f();
    }

    /**
     * This needs a department set through setDepartment. The visit is linked to that department
     * and to the one person.
     */
    public Visit createVisit(String personId) {
        mRealm.c();
        Visit visit = mRealm.a(new Visit());
        visit.getPersons().add(getPerson(personId));
        visit.setDepartment(mDepartment.getId());
        mRealm.d();
        return visit;
    }

    public Visit createGroupedVisit() {
        mRealm.c();
        Visit visit = mRealm.a(new Visit());
        visit.setGroupedVisit(true);
        visit.setDepartment(mDepartment.getId());
        mRealm.d();
        return visit;
    }

    /**
     * Verification is stored as the VerificationMethod's toString(), so renaming a constant
     * changes what is saved.
     */
    public void saveVisitStart(Visit visit, Date date, VerificationMethod startVerification) {
        mRealm.c();
        visit.setStartDate(date);
        visit.setStartVerification(startVerification.toString());
        visit.setStatus(VisitStatusType.Started);
        mRealm.d();
    }

    public void saveVisitEnd(Visit visit, Date date, VerificationMethod endVerification) {
        mRealm.c();
        visit.setEndDate(date);
        visit.setEndVerification(endVerification.toString());
        visit.setStatus(VisitStatusType.Done);
        mRealm.d();
    }

    /**
     * Saves actions to the provided Visit
     */
    public void saveVisit(Visit visit, List<Action> actionList) {
        mRealm.c();
        visit.getActions().addAll(mRealm.a(actionList));
        mRealm.d();
    }

    public void saveVisitName(Visit visit, String name) {
        mRealm.c();
        visit.setName(name);
        mRealm.d();
    }

    public void saveAlarmStatus(Alarm alarm, AlarmStatus status) {
        mRealm.c();
        alarm.setStatus(status);
        mRealm.d();
    }

    public void saveAlarmRevoked(Alarm alarm, String caregiverId) {
        mRealm.c();
        alarm.setStatus(AlarmStatus.Revoked);
        alarm.setResponsePerson(caregiverId);
        mRealm.d();
    }

    public void saveAlarmState(Alarm alarm, AlarmState state) {
        mRealm.c();
        alarm.setState(state);
        mRealm.d();
    }

    public void saveAlarmPresenceTime(Alarm alarm, Date date, VerificationMethod verificationMethod) {
        mRealm.c();
        alarm.setTimePresence(date);
        alarm.setPresenceVerification(verificationMethod.toString());
        mRealm.d();
    }

    public void saveAlarmAcknowledge(Alarm alarm, Date date, VerificationMethod verificationMethod) {
        mRealm.c();
        alarm.setTimeAcknowledged(date);
        alarm.setAcknowledgeVerification(verificationMethod.toString());
        mRealm.d();
    }

    public void setAlarmSwiped(Alarm alarm, boolean swiped) {
        mRealm.c();
        alarm.setSwiped(swiped);
        mRealm.d();
    }

    public void saveAlarmResponsePerson(Alarm alarm, String responsePerson) {
        mRealm.c();
        alarm.setResponsePerson(responsePerson);
        mRealm.d();
    }

    /**
     * Clearing mRealm lets setSessionRealm run again and makes isUsable false. A second call only
     * logs.
     */
    public void closeSessionRealm() {
        if (mRealm != null) {
            Logger.debug("Closing session storage");
            mRealm.l();
            mRealm.close();
            mRealm = null;
        } else {
            Logger.debug("Session storage already closed");
        }
    }

    public void exerciseCleanup(int daysToCleanup) {
        if (mRealm != null) {
            mRealm.l();
            Date today = new Date();
            Date leeway = new Date();
            leeway.setTime(today.getTime() + (-daysToCleanup) * 1000);
            new DataCleaner(mRealm, leeway).performCleanup();
        }
    }

    public void closeAppRealm() {
        if (mAppRealm != null) {
            mAppRealm.close();
            mAppRealm = null;
        }
    }

    /**
     * This has no c()/d() or mRealm.a of its own. Callers wrap it, as softRemoveVisit does with
     * mRealm.a, or run it on a realm they supply, as removeNotOngoingVisits does.
     */
    public static void softRemoveVisitNoTransaction(Visit visit) {
        visit.setSoftDeleted();
    }

    public void softRemoveVisit(final Visit visit) {
        mRealm.a(realm -> softRemoveVisitNoTransaction(visit));
    }

    public void saveVisitDone(Visit visit) {
        mRealm.a(realm -> visit.setDone(true));
    }

    public void saveAlarmReason(final Alarm alarm, final String reasonId) {
        mRealm.a(realm -> alarm.setReasonId(reasonId));
    }

    public Person getPersonByRfidInDepartment(String tagId) {
        return getPersonByRfid(mDepartment.getPersons().d(), tagId);
    }

    private Person getPersonByRfid(RealmQuery<Person> query, String tagId) {
        // A tag matches in either slot, RFID or RFIDSecond, both as given and with
        // CARE_APP_RFID_SUFFIX appended, compared with t.INSENSITIVE. For example, "ab12" also
        // finds a stored "ab12000225". The first person found is returned.
        return query.a("RFID", tagId, Case.INSENSITIVE).c()
                .a("RFIDSecond", tagId, Case.INSENSITIVE).c()
                .a("RFID", tagId + CARE_APP_RFID_SUFFIX, Case.INSENSITIVE).c()
                .a("RFIDSecond", tagId + CARE_APP_RFID_SUFFIX, Case.INSENSITIVE)
                .h();
    }

    public Visit getOngoingVisit(String personId) {
        return getVisitRealmQuery(mRealm).a("Persons.ID", personId)
                .b("StartDate")
                .a("Done", false)
                .h();
    }

    public List<Visit> getOngoingVisits() {
        return getVisitRealmQuery(mRealm).b("StartDate")
                .a("Done", false)
                .f();
    }

    public boolean hasOngoingVisit() {
        return getVisitRealmQuery(mRealm).a("StartDate", new Date(0))
                .a("Done", false)
                .e() > 0;
    }

    public LockInfo getLock(String deviceAddress) {
        return mRealm.b(LockInfo.class)
                .a("DeviceAddress", deviceAddress)
                .h();
    }

    public LockInfo getLockBySerialNumber(String serialNumber) {
        return mRealm.b(LockInfo.class)
                .a("SerialNumber", serialNumber)
                .h();
    }

    /**
     * lock is reassigned to what b() returns, and the persons edits below go to that object.
     */
    public void saveNewLock(LockInfo lock, Person person) {
        mRealm.c();
        lock = mRealm.b(lock);

        // With installation type 1, anyone linked to a lock at this device address is taken off
        // the lock before the given person is added.
        if (lock.getInstallationType() == 1) {
            // Remove old person
            RealmResults<Person> people = mRealm.b(Person.class)
                    .a("Locks.DeviceAddress", lock.getDeviceAddress())
                    .f();
            for(int i = 0; i<people.size(); i++) {
                Person old = people.get(i);
                lock.getPersons().remove(old);
            }
        }

        // The contains check keeps the person from being listed twice when the same lock is saved
        // again.
        if (!lock.getPersons().contains(person)) {
            lock.getPersons().add(person);
        }

        mRealm.d();
    }

    /**
     * Only a lock whose isManaged() is false gets the address. A managed lock is left unchanged.
     */
    public void setDeviceAddress(LockInfo lock, String deviceAddress) {
        if (!lock.isManaged()) {
            mRealm.c();
            lock.setDeviceAddress(deviceAddress);
            mRealm.d();
        }
    }

    public void removeLock(LockInfo lock) {
        mRealm.c();
        lock.deleteFromRealm();
        mRealm.d();
    }

    public void setInstalledFirmwareVersion(LockInfo lock, String installedFirmwareVersion) {
        mRealm.c();
        lock.setInstalledFirmwareVersion(installedFirmwareVersion);
        mRealm.d();
    }

    public void setRecommendedFirmwareVersion(LockInfo lock, String recommendedFirmwareVersion) {
        mRealm.c();
        lock.setRecommendedFirmwareVersion(recommendedFirmwareVersion);
        mRealm.d();
    }

    public void setBattLevel(LockInfo lock, int battLevel) {
        mRealm.c();
        lock.setBattLevel(battLevel);
        mRealm.d();
    }

    public void setBattStatus(LockInfo lock, LockDto.BatteryStatus battStatus) {
        mRealm.c();
        lock.setBattStatus(battStatus);
        mRealm.d();
    }

    public void setSerialNumber(LockInfo lock, String serialNumber) {
        mRealm.c();
        lock.setSerialNumber(serialNumber);
        mRealm.d();
    }

    public void setDeviceName(LockInfo lock, String deviceName) {
        mRealm.c();
        lock.setDeviceName(deviceName);
        mRealm.d();
    }

    public void setDeviceType(LockInfo lock, int deviceType) {
        mRealm.c();
        lock.setDeviceType(deviceType);
        mRealm.d();
    }

    public void setOnGoingInstallation(LockInfo lock, boolean isInstalling) {
        mRealm.c();
        lock.setOnGoingInstallation(isInstalling);
        mRealm.d();
    }

    public void saveAlarmActions(Alarm alarm, List<Action> actions) {
        mRealm.c();
        alarm.getActions().addAll(actions);
        mRealm.d();
    }

    public List<LockInfo> getPersonalLocksWithoutMed(Person person) {
        return person.getLocks().d()
                .a("InstallationType", 1)
                .b("DeviceType", 8)
                .f();
    }

    public long getPersonsWithoutLocksCount() {
        return personsWithoutLocks().e();
    }

    public RealmResults<Person> getPersonsWithoutLocks(boolean sortByLastName) {
        String[] sortField = sortByLastName ? new String[]{"LastName",
                "FirstName"} : new String[]{"FirstName"};
        Sort[] direction = sortByLastName ? new Sort[]{Sort.ASCENDING, Sort.ASCENDING} : new Sort[]{Sort.ASCENDING};

        return personsWithoutLocks().a(sortField, direction);
    }

    private RealmQuery<Person> personsWithoutLocks() {
        return mDepartment.getPersons().d().e("Locks");
    }

    public long getPersonsWithBatteryWarningLocksCount() {
        return getPersonsWithBatteryWarningLocksQuery().e();
    }

    public RealmResults<Person> getPersonsWithBatteryWarningLocks() {
        return getPersonsWithBatteryWarningLocksQuery().a("Name", Sort.ASCENDING);
    }

    public RealmResults<Person> getPersonsWithBatteryWarningLocks(boolean showLastNameFirst) {
        String[] sortField = showLastNameFirst ? new String[]{"LastName",
                "FirstName"} : new String[]{"FirstName"};
        Sort[] direction = showLastNameFirst ? new Sort[]{Sort.ASCENDING, Sort.ASCENDING} : new Sort[]{Sort.ASCENDING};
        return getPersonsWithBatteryWarningLocksQuery().a(sortField, direction);
    }

    public long getPersonsWithGateCount() {
        return getPersonsWithGateQuery().e();
    }

    public RealmResults<Person> getPersonsWithGate() {
        return getPersonsWithGateQuery().a("Name", Sort.ASCENDING);
    }

    public RealmResults<Person> getPersonsWithGate(boolean showLastNameFirst) {
        String[] sortField = showLastNameFirst ? new String[]{"LastName",
                "FirstName"} : new String[]{"FirstName"};
        Sort[] direction = showLastNameFirst ? new Sort[]{Sort.ASCENDING, Sort.ASCENDING} : new Sort[]{Sort.ASCENDING};
        return getPersonsWithGateQuery().a(sortField, direction);
    }

    private RealmQuery<Person> getPersonsWithBatteryWarningLocksQuery() {
        return mDepartment.getPersons().d()
                .a("Locks.BattStatus",
                        LockDto.BatteryStatus.Critical.toString()).c()
                .a("Locks.BattStatus",
                        LockDto.BatteryStatus.Low.toString());
    }

    private RealmQuery<Person> getPersonsWithGateQuery() {
        return mDepartment.getPersons().d()
                .a("Locks.DeviceType", 2).c()
                .a("Locks.DeviceType", 9).c()
                .a("Locks.DeviceType", 7).c()
                .a("Locks.DeviceType", 1002);
    }

    private RealmQuery<LockInfo> getBtLocksQuery() {
        return mDepartment.getLocks().d().a("DeviceType", 5);
    }

    private RealmQuery<LockInfo> getAceLocksQuery() {
        return mDepartment.getLocks().d().d("DeviceType").a("DeviceType", 1001);
    }

    public Flowable<RealmResults<LockHistory>> getLockHistory() {
        return mRealm.b(LockHistory.class)
                .b("Date", Sort.DESCENDING)
                .g()
                .filter((Predicate<RealmResults>) RealmResults::e);
    }

    @SuppressLint("SupportAnnotationUsage")
    public void saveLockHistory(String deviceAddress, Person person, short interactionType, short interactionState, LockError error, Short lockMode) {
        mRealm.c();

        mRealm.a(new LockHistory(getLock(deviceAddress), person, interactionType, interactionState, error, lockMode));

        mRealm.d();
    }

    /**
     * A null id returns null without touching the realm. When no Activity has this id, one is
     * created from the PersonnelActivity with that InstanceID and given the department.
     */
    public Activity getPersonnelActivity(String instanceId, final String department) {
        if (instanceId == null) {
            return null;
        }

        Activity activity = mRealm.b(Activity.class).a("Id", instanceId).h();

        if (activity == null) {
            PersonnelActivity personnelActivity = mRealm.b(PersonnelActivity.class)
                    .a("InstanceID", instanceId)
                    .h();
            mRealm.c();
            activity = mRealm.a(new Activity(personnelActivity));
            activity.setDepartment(department);
            mRealm.d();
        }

        return activity;
    }

    public Activity createPersonnelActivity(String department) {
        mRealm.c();
        Activity activity = mRealm.a(new Activity());
        activity.setDepartment(department);
        mRealm.d();
        return activity;
    }

    public WorkShift startNewWorkShift() {
        mRealm.c();
        WorkShift workShift = mRealm.a(WorkShift.class);
        workShift.setStartDate(new Date());
        mRealm.d();
        return workShift;
    }

    public WorkShift getOngoingWorkshift() {
        return mRealm.b(WorkShift.class).a("stopDate").h();
    }

    public void saveWorkShiftStopDate(WorkShift workShift, Date date) {
        mRealm.a(realm -> workShift.setStopDate(date));
    }

    public Flowable<RealmResults<WorkShift>> getWorkshifts() {
        return mRealm.b(WorkShift.class)
                .b("startDate", Sort.DESCENDING)
                .g()
                .filter((Predicate<RealmResults>) RealmResults::e);
    }

    public List<WorkShift> getWorkshiftsSync() {
        return mRealm.b(WorkShift.class).a("startDate", Sort.DESCENDING);
    }

    /**
     * Skipping ends the visit now with VerificationMethod.None and clears Done on every action
     * that was done, all inside one mRealm.a call.
     */
    public void saveVisitException(Visit visit, Parameter parameter) {
        mRealm.a(realm -> {
            visit.setExceptionId(parameter.getId());
            visit.setExceptionReason(parameter.getText());
            visit.setStatus(VisitStatusType.Skipped);
            visit.setEndDate(new Date());
            visit.setEndVerification(VerificationMethod.None.toString());
            RealmResults<Action> actions = visit.getActions().d()
                    .a("Done", true)
                    .f();
            for (Action action : actions)
                action.setDone(false);
        });
    }

    /**
     * Only the exception fields change; status, end date and actions keep their values.
     */
    public void updateVisitException(Visit visit, Parameter parameter) {
        mRealm.a(realm -> {
            visit.setExceptionId(parameter.getId());
            visit.setExceptionReason(parameter.getText());
        });
    }

    public List<Parameter> getChoosableActivities() {
        return getTesList("ACTIVITY_TYPE");
    }

    public void saveActivityType(Activity pa, String activityTypeId, String activityTypeText) {
        mRealm.a(realm -> {
            pa.setName(activityTypeId);
            pa.setActivityType(activityTypeText);
        });
    }

    public void saveActivityStart(Activity pa, Date date) {
        mRealm.a(realm -> pa.setStartDate(date));
    }

    public void saveActivityStop(Activity pa, Date date) {
        mRealm.a(realm -> pa.setStopDate(date));
    }

    public RealmResults<Activity> getActivitiesWithStartDate() {
        return mRealm.b(Activity.class).b("StartDate").g();
    }

    public void removeActivity(Activity pa) {
        mRealm.a(realm -> {
            pa.deleteFromRealm();
        });
    }

    public void saveVisitPersons(Visit visit, List<Person> personsInVisit) {
        mRealm.a(realm -> {
            visit.getPersons().clear();
            visit.getPersons().addAll(personsInVisit);
        });
    }

    public Flowable<RealmResults<Message>> getMessages() {
        return mRealm.b(Message.class)
                .b("SentDate", Sort.DESCENDING)
                .g()
                .filter((Predicate<RealmResults>) RealmResults::e);
    }

    public void saveMessageRead(Message message, boolean read) {
        mRealm.a(realm -> message.setRead(read));
    }

    public Message getMessage(String id) {
        return mRealm.b(Message.class).a("id", id).h();
    }

    /**
     * The action data realm is opened on each call and closed before the result is returned.
     */
    public boolean hasStoredMessages(String id) {
        Realm realm = mRealmFactory.getActionDataRealm();
        boolean storedMessages = RealmActionPersister.getActionDataQuery(realm, id)
                .e() > 0;
        realm.close();
        return storedMessages;

    }

    public boolean hasUnreadMessages() {
        return mRealm.b(Message.class).a("Read", false).h() != null;
    }

    public void removeActionsFromVisit(Visit visit, List<Action> actionsToDelete) {
        mRealm.a(realm -> {
            for (Action action : actionsToDelete) {
                removeAction(visit, action);
            }
        });
    }

    public void removeOneActionFromVisit(Visit visit, Action actionToRemove) {
        mRealm.a(realm -> removeAction(visit, actionToRemove));
    }

    /**
     * The action leaves the visit's list before deleteFromRealm, because a deleted object can no
     * longer be passed to remove.
     */
    private void removeAction(Visit visit, Action action) {
        visit.getActions().remove(action);
        action.deleteFromRealm();
    }

    public void setActionCount(Action action, int newCount) {
        mRealm.c();
        action.setCount(newCount);
        mRealm.d();
    }

    public void setActionTime(Action action, int newCount) {
        mRealm.c();
        action.setTime(newCount);
        mRealm.d();
    }

    public List<LockInfo> getLocksWithTBDN(Person person) {
        return person.getLocks().d().b("TBDN").f();
    }

    private String getRecommendedFirmwareVersion(RealmQuery<LockInfo> query) {
        LockInfo foundLock = query.h();
        return foundLock != null ? foundLock.getRecommendedFirmwareVersion() : null;
    }

    /**
     * A null version means nothing to download. The result is true only when the query still finds
     * a lock under the InstalledFirmwareVersion condition and the app realm holds no
     * FirmwareVersion with that version.
     */
    private boolean needsToDownloadFirmware(RealmQuery<LockInfo> query, String version) {
        if (version == null) {
            return false;
        }
        LockInfo foundLock = query
                .b("InstalledFirmwareVersion", version)
                .h();
        return foundLock != null && !firmwareFileExists(version);
    }

    /**
     * Firmware versions are looked up in the app realm, not the session realm, so they outlast
     * closeSessionRealm and are shared across session users.
     */
    private boolean firmwareFileExists(String recommendedVersion) {
        return mAppRealm.b(FirmwareVersion.class)
                .a("Version", recommendedVersion)
                .h() != null;
    }

    public void setRFIDTag(Person person, String tagId) {
        mRealm.c();
        person.setRFID(tagId);
        mRealm.d();
    }

    public void setSecondaryRFIDTag(Person person, String tagId) {
        mRealm.c();
        person.setRFIDSecond(tagId);
        mRealm.d();
    }

    /**
     * Each slot is checked separately, so a person holding the tag in only one slot keeps the
     * other one. Cleared slots become the empty string, not null.
     */
    public void removeRFIDTag(String personId, String tagId) {
        RealmResults<Person> res1 = mRealm.b(Person.class)
                .b("ID", personId)
                .a("RFID", tagId, Case.INSENSITIVE).c()
                .a("RFID", tagId + CARE_APP_RFID_SUFFIX, Case.INSENSITIVE)
                .f();
        RealmResults<Person> res2 = mRealm.b(Person.class)
                .b("ID", personId)
                .a("RFIDSecond", tagId, Case.INSENSITIVE).c()
                .a("RFIDSecond", tagId + CARE_APP_RFID_SUFFIX, Case.INSENSITIVE)
                .f();
        mRealm.c();
        for (Person p : res1) {
            p.setRFID("");
        }
        for (Person p : res2) {
            p.setRFIDSecond("");
        }
        mRealm.d();
    }

    /**
     * Returns the name of the first person found under these conditions, or null when there is
     * none.
     */
    public String isRFIDToSomeOneElse(String removeForPersonId, String tag) {

        Person person = mRealm.b(Person.class).b("ID", removeForPersonId)
                .a("RFID", tag, Case.INSENSITIVE).c()
                .a("RFID", tag + CARE_APP_RFID_SUFFIX, Case.INSENSITIVE).c()
                .a("RFIDSecond", tag, Case.INSENSITIVE).c()
                .a("RFIDSecond", tag + CARE_APP_RFID_SUFFIX, Case.INSENSITIVE)
                .h();
        if (person != null) {
            return person.getName();
        }
        return null;
    }

    public FirmwareVersion getFirmwareVersion(String installedFirmwareVersion) {
        return mAppRealm.b(FirmwareVersion.class).a("Version", installedFirmwareVersion).h();
    }

    public FirmwareSignature getFirmwareSignature(String deviceAddress) {
        return mRealm.b(FirmwareSignature.class).a("DeviceAddress", deviceAddress).h();
    }

    /**
     * Any app realm already held is closed first, so at most one is kept.
     */
    public void openAppRealm() {
        closeAppRealm();
        mAppRealm = mRealmFactory.getAppRealm();
    }

    public RealmResults<Person> getPersonsWithLocks() {
        return mDepartment.getPersons().d()
                .a("Locks.department.id", mDepartment.getId())
                .a("Name", Sort.ASCENDING);
    }

    public RealmResults<Person> getPersonsWithLocks(boolean showLastNameFirst) {
        String[] sortField = showLastNameFirst ? new String[]{"LastName",
                "FirstName"} : new String[]{"FirstName"};
        Sort[] direction = showLastNameFirst ? new Sort[]{Sort.ASCENDING, Sort.ASCENDING} : new Sort[]{Sort.ASCENDING};
        return mDepartment.getPersons().d()
                .a("Locks.department.id", mDepartment.getId())
                .a(sortField, direction);
    }

    /**
     * The lookup runs before c(). A new department is stored whole. An existing one keeps its
     * other fields; only its modules and roles are replaced and its name updated.
     */
    public void saveDepartment(Department department) {
        Department d = getDepartment(department.getId());
        mRealm.c();
        if (d == null) {
            mRealm.b(department);
        } else {
            d.getModules().clear();
            d.getModules().addAll(department.getModules());
            d.getRoles().clear();
            d.getRoles().addAll(department.getRoles());
            d.setName(department.getName());
        }
        mRealm.d();
    }

    public List<Department> getDepartments() {
        return mRealm.b(Department.class).h("name");
    }

    public List<LockInfo> getLocksForDepartment() {
        return mDepartment.getLocks();
    }

    public List<Department> getDepartmentsForPerson(Person person) {
        return mRealm.b(Department.class).a("persons.ID", person.getID()).f();
    }

    public RealmResults<PersonnelInfo> getPersonnelInfo() {
        return mRealm.b(PersonnelInfo.class).h("workStart");
    }

    public void setLockInstallationType(LockInfo lockInfo, int installationType) {
        mRealm.c();
        lockInfo.setInstallationType(installationType);
        mRealm.d();
    }

    public void removeRelay(String personID) {
        PerformerRelay relay = getPerformerRelay(personID);
        Attachment attachment = getAttachment(String.valueOf(relay.getAttachmentId()));
        mRealm.c();
        if (attachment != null) {
            attachment.deleteFromRealm();
        }
        relay.deleteFromRealm();
        mRealm.d();
    }

    /**
     * Works on the realm passed in rather than mRealm, so it does not depend on this instance's
     * session state.
     */
    public static void removeUnstartedPersonnelActivities(Realm realm) {
        realm.b(Activity.class).a("StartDate").f().c();
        filterStartedActivities(realm,
                realm.b(PersonnelActivity.class)).c();
    }

    public List<AlarmSound> getAlarmSounds() {
        return mRealm.b(AlarmSound.class).c("priority").h("priority");
    }

    public void saveAlarmSound(AlarmSound alarmSound, boolean soundState, boolean silentHours, boolean vibrationOn) {
        mRealm.c();
        alarmSound.setSound(soundState);
        alarmSound.setSilentHoursEnabled(silentHours);
        alarmSound.setVibration(vibrationOn);
        mRealm.d();
    }

    public void saveSilentHours(AlarmSound alarmSound, Date start, Date end) {
        mRealm.c();
        alarmSound.setStartOff(start);
        alarmSound.setEndOff(end);
        mRealm.d();
    }

    public void setAlarmVolume(AlarmSound alarmSound, int volume) {
        mRealm.c();
        alarmSound.setVolume(volume);
        mRealm.d();
    }

    public void setActionException(Action action, Parameter exception) {
        mRealm.c();
        action.setDone(false);
        action.setExceptionID(exception.getId());
        action.setExceptionText(exception.getText());
        mRealm.d();
    }

    public void restoreActionFromException(Action action) {
        mRealm.c();
        action.setDone(true);
        action.setExceptionID("");
        action.setExceptionText("");
        mRealm.d();
    }

    public void setActionManualSelection(Action action, boolean manual) {
        mRealm.c();
        action.setManualSelection(manual);
        mRealm.d();

    }

    public RealmResults<Note> getNotes(String personId) {
        return mRealm.b(Note.class).a("personId", personId).a("Time", Sort.DESCENDING);
    }

    public RealmResults<Message> getUnreadMessages() {
        return mRealm.b(Message.class).a("Read", false).f();
    }

    public void setTimeChanged(Visit visit, boolean timeChanged) {
        mRealm.c();
        visit.setTimeChanged(timeChanged);
        mRealm.d();
    }

    public void saveLockDescription(LockInfo lockInfo, String description) {
        mRealm.c();
        lockInfo.setDescription(description);
        mRealm.d();
    }

    public List<SessionUser> getSessionUsers() {
        return mAppRealm.b(SessionUser.class).f();
    }

    public AlarmSound getAlarmSound(int priority) {
        return mRealm.b(AlarmSound.class).a("priority",  priority).h();
    }

    public void saveAlarmSoundSignal(AlarmSound alarmSound, String soundName, String alarmSoundUri) {
        mRealm.c();
        alarmSound.setSoundName(soundName);
        alarmSound.setUri(alarmSoundUri);
        mRealm.d();
    }

    public LssWorkShift getUnstartedLssWorkShift() {
        return mRealm.b(LssWorkShift.class).a("done", false).h();
    }

    public LssWorkShift getOngoingLssWorkShift() {
        return mRealm.b(LssWorkShift.class).a("done", false).b("start").h();
    }

    public LssWorkShift getOngoingLssWorkShift(String personId) {
        return mRealm.b(LssWorkShift.class).a("person.ID", personId).a("done", false).h();
    }

    public LssWorkShift createNewLssWorkShift(String personId, String department) {
        mRealm.c();
        LssWorkShift lssWorkShift = mRealm.a(new LssWorkShift());
        lssWorkShift.setPerson(getPerson(personId));
        lssWorkShift.setDepartment(department);
        mRealm.d();
        return lssWorkShift;
    }

    public void saveLssWorkShiftStart(LssWorkShift lssWorkShift, Date start, VerificationMethod verificationMethod) {
        mRealm.c();
        lssWorkShift.setStart(start);
        lssWorkShift.setStartVerification(verificationMethod.toString());
        mRealm.d();
    }

    public void saveLssWorkShiftStop(LssWorkShift lssWorkShift, Date stop, VerificationMethod verificationMethod) {
        mRealm.c();
        lssWorkShift.setStop(stop);
        lssWorkShift.setStopVerification(verificationMethod.toString());
        mRealm.d();
    }

    public void saveLssWorkShiftDone(LssWorkShift lssWorkShift, boolean done) {
        mRealm.c();
        lssWorkShift.setDone(done);
        mRealm.d();
    }

    public LssWorkShift getLssWorkShift(String lssWorkShiftId) {
        return mRealm.b(LssWorkShift.class).a("id", lssWorkShiftId).h();
    }

    public String getRecommendedAceFirmwareVersion() {
        return getRecommendedFirmwareVersion(getAceLocksQuery());
    }

    /**
     * A null recommendedVersion makes this true.
     */
    public boolean hasRecommendedFirmwareForAce(String recommendedVersion) {
        return !needsToDownloadFirmware(getAceLocksQuery(), recommendedVersion);
    }

    public String getRecommendedBTFirmwareVersion() {
        return getRecommendedFirmwareVersion(getBtLocksQuery());
    }

    public boolean hasRecommendedFirmwareForBt(String recommendedVersion) {
        return !needsToDownloadFirmware(getBtLocksQuery(), recommendedVersion);
    }

    public List<LockInfo> getBtLocksWithoutRecommendedFirmware(String recommendedVersion) {
        return getBtLocksQuery().b("InstalledFirmwareVersion", recommendedVersion).f();
    }

    public boolean getIsAlarmMuted(String identifier) {
        SessionUser sessionUser = mAppRealm.b(SessionUser.class)
                .a("identifier", identifier)
                .h();

        return sessionUser.isAlarmVolumeMuted();
    }

    /**
     * The flag is stored inverted: enabling the alarm clears AlarmVolumeMuted.
     */
    public void setAlarmEnabled(String identifier, boolean alarmEnable) {
        SessionUser sessionUser = mAppRealm.b(SessionUser.class)
                .a("identifier", identifier)
                .h();

        mAppRealm.c();
        sessionUser.setAlarmVolumeMuted(!alarmEnable);
        mAppRealm.d();
    }

    public void saveAlarmReasonName(final Alarm alarm, final String reasonName) {
        mRealm.a(realm ->  alarm.setReasonName(reasonName));
    }

    /**
     * Later edits should go through the returned object, which is the one added to the shifts
     * list.
     */
    public LssShift addLssShift(LssWorkShift lssWorkShift, LssShift lssShift) {
        mRealm.c();
        LssShift realmLssShift = mRealm.a(lssShift);
        lssWorkShift.getShifts().add(realmLssShift);
        mRealm.d();
        return realmLssShift;
    }

    public void addLssShift(LssWorkShift lssWorkShift, List<LssShift> lssShiftList) {
        mRealm.c();
        List<LssShift> realmShiftList = mRealm.a(lssShiftList);
        lssWorkShift.getShifts().addAll(realmShiftList);
        mRealm.d();
    }

    public Parameter getParameter(String type, String textId) {
        return mRealm.b(Parameter.class).a("type", type).a("id", textId).h();
    }

    public void saveLssShift(LssShift lssShift, String lssShiftTypeId, String lssShiftTypeText, Date start, Date to) {
        mRealm.c();
        lssShift.setTypeId(lssShiftTypeId);
        lssShift.setType(lssShiftTypeText);
        lssShift.setFrom(start);
        lssShift.setTo(to);
        mRealm.d();
    }

    public void saveLssShiftTo(LssShift lssShift, Date to) {
        mRealm.c();
        lssShift.setTo(to);
        mRealm.d();
    }

    public void saveLssShiftFrom(LssShift realmShift, Date start) {
        mRealm.c();
        realmShift.setFrom(start);
        mRealm.d();
    }

    /**
     * isValid() guards a shift that is already deleted, so a second removal does nothing and
     * c()/d() still pair up.
     */
    public void removeLssShift(LssShift lssShift) {
        mRealm.c();
        if(lssShift.isValid()) {
            lssShift.deleteFromRealm();
        }
        mRealm.d();
    }

    public void setLssTimeChanged(LssWorkShift lssWorkShift, boolean timeChanged) {
        mRealm.c();
        lssWorkShift.setTimeChanged(timeChanged);
        mRealm.d();
    }

    public void removeLssWorkShift(LssWorkShift lssWorkShift) {
        mRealm.c();
        lssWorkShift.deleteFromRealm();
        mRealm.d();
    }

    public List<LssWorkShift> getLssShiftHistory() {
        return mRealm.b(LssWorkShift.class).a("done", true).a("stop", Sort.DESCENDING);
    }

    /**
     * A null department id counts as not inactive.
     */
    public boolean checkIsInactive(String CurrentDepartmentId, Person currentPerson) {
        if (CurrentDepartmentId == null) {
            return false;
        }
        return getDepartment(CurrentDepartmentId).getInactives().contains(currentPerson);
    }

    public RealmList<Person> getInactives() {
        return mDepartment.getInactives();
    }

    public ColleagueInfo getColleagueInfo(String colleagueId) {
        return mRealm.b(ColleagueInfo.class).a("PersonnelCode", colleagueId).h();
    }

    public Flowable<RealmResults<ColleagueInfo>> getColleaguesInfo(String currentDepartment) {
        return mRealm.b(ColleagueInfo.class)
                .b("PersonnelCode", currentDepartment)
                .b("PresenceTime", Sort.DESCENDING)
                .g().filter((Predicate<RealmResults>) RealmResults::e);
    }

    public RealmResults<ColleagueInfo> getColleaguesInfoList(String departmentId) {
        return mRealm.b(ColleagueInfo.class )
                .b("PersonnelCode", departmentId)
                .f();
    }

    public RealmResults<AlarmLogEntry> getAlarmLogList() {
        return mRealm.b(AlarmLogEntry.class).a("AlarmReceivedTime", Sort.DESCENDING);
    }

    public void savePresence(Presence presence) {
        mRealm.c();
        mRealm.a(presence);
        mRealm.d();
    }

    public void updatePresenceState(Presence presence, int newState) {
        mRealm.c();
        presence.setPresenceState(newState);
        mRealm.d();
    }

    public RealmResults<Presence> getPresenceList() {
        return mRealm.b(Presence.class)
                .a("PresenceState", 0)
                .a("PresenceTime", Sort.DESCENDING);
    }

    /**
     * Setting state 1 moves the presence out of getPresenceList, which lists state 0, and into
     * getPresenceHistory, which lists state 1.
     */
    public void setPresenceStopState(Presence presence, Date stopTime, String stopVerification, String reason) {
        mRealm.c();
        presence.setPresenceState(1);
        presence.setStopTime(stopTime);
        presence.setStopVerfication(stopVerification);
        presence.setReason(reason);
        mRealm.d();
    }

    public Presence getPresence(int presenceState) {
        return mRealm.b(Presence.class).a("PresenceState", presenceState).h();
    }

    public Presence getPresenceById(String guid) {
        return mRealm.b(Presence.class).a("mGuid", guid).h();
    }

    public List<Presence> getPresenceHistory() {
        return mRealm.b(Presence.class).a("PresenceState", 1).a("PresenceTime", Sort.DESCENDING);
    }

    /**
     * The snapshot is taken from what c(visit) returns. It is later found again by the visit's ID
     * in isVisitUnchanged, restoreVisitFromBackup and removeBackupVisit.
     */
    public void backupVisit(Visit visit) {
        mRealm.c();

        Visit managedVisit = mRealm.c(visit);

        DetachedVisit detachedVisit = new DetachedVisit(managedVisit);
        mRealm.b(detachedVisit);

        mRealm.d();
    }

    /**
     * Without a backup, d() is still reached before returning, so c() is always paired. The backup
     * is deleted after the restore, so each backup restores only once.
     */
    public void restoreVisitFromBackup(Visit visit){
        mRealm.c();

        DetachedVisit detachedVisit = getDetachedVisit(visit.getID());

        if (detachedVisit == null) {
            mRealm.d();
            return;
        }

        DetachedVisit managedDetachedVisit = mRealm.c(detachedVisit);

        Visit visit1 = new Visit(managedDetachedVisit);
        mRealm.b(visit1);
        detachedVisit.deleteFromRealm();
        mRealm.d();
    }

    public void removeBackupVisit(String id){
        mRealm.c();
        DetachedVisit detachedVisit = getDetachedVisit(id);

        if (detachedVisit != null) {
            detachedVisit.deleteFromRealm();
        }
        mRealm.d();
    }

    public void saveVisitTime(Visit visit, Date date, Date date1) {
        mRealm.c();
        visit.setStartDate(date);
        visit.setEndDate(date1);
        mRealm.d();
    }

    private static RealmQuery<DetachedVisit> getDetachedVisitRealmQuery(Realm realm) {
        return realm.b(DetachedVisit.class).a("SoftDeleted", false);
    }

    /**
     * Every visit query built here leaves out SoftDeleted visits. getVisit queries Visit directly
     * when it must find a soft-deleted one.
     */
    private static RealmQuery<Visit> getVisitRealmQuery(Realm realm) {
        return realm.b(Visit.class).a("SoftDeleted", false);
    }

    private DetachedVisit getDetachedVisit(String currentId) {
        return getDetachedVisitRealmQuery(mRealm).a("ID", currentId).h();
    }

    /**
     * Children are dealt with before their owner is deleted, while the owner's links can still be
     * read: actions for visits, and the next planned visit, co-worker and service list for
     * schedules.
     */
    public static void removeUnstartedPlannedVisits(Realm realm) {
        RealmResults<Visit> visits = getVisitRealmQuery(realm).b("StartDate").a("isPlanned", true).f();
        RealmResults<Visit> visits2 = getVisitRealmQuery(realm).a("StartDate")
                .a("isPlanned", true).f();
        for (Visit nvisit : visits2) {
            nvisit.getActions().f();
            nvisit.deleteFromRealm();
        }
        RealmQuery<ScheduleVisit> query = realm.b(ScheduleVisit.class);
        for (Visit nvisit : visits) {
            query.b("VisitID", nvisit.getID());
        }
        RealmResults<ScheduleVisit> scheduleVisits = query.f();
        for (ScheduleVisit visit : scheduleVisits) {
            if(visit.getNextPlannedVisit()!= null) visit.getNextPlannedVisit().deleteFromRealm();
            if(visit.getCoWorker()!= null) visit.getCoWorker().deleteFromRealm();
            visit.getScheduledServiceList().f();
            visit.deleteFromRealm();
        }
    }

    private List<Visit> getVisitsToApprove() {
        return getVisitRealmQuery(mRealm)
                .a("approved", false)
                .a("attested", false)
                .a()
                .a("status", VisitStatusType.Done.ordinal()).c()
                .a("status", VisitStatusType.PartiallyDone.ordinal())
                .b().f();
    }

    public RealmResults<Visit> getDoneVisits() {
        return getVisitRealmQuery(mRealm)
                .a()
                .a("status", VisitStatusType.Done.ordinal()).c()
                .a("status", VisitStatusType.PartiallyDone.ordinal()).c()
                .a("status", VisitStatusType.Skipped.ordinal()).b().g();
    }

    public boolean hasVisitsToApprove() {
        return getVisitsToApprove().size() > 0;
    }

    public void approveVisits(List<String> visitsToApprove) {
        mRealm.c();
        for (String visitID : visitsToApprove) {
            Visit visit = getVisit(visitID);
            if (visit != null) {
                visit.setApproved(true);
            }
        }
        mRealm.d();
    }

    /**
     * The feature is added to the enabled list and removed from the disabled one;
     * addDisabledFeature does the reverse. Together they never leave a feature in both lists.
     * Nothing happens once closeAppRealm has run.
     */
    public void addEnabledFeature(String personnelId, String featureName) {
        if (mAppRealm != null) {
            SessionUser sessionUser = getSessionUser(personnelId);
            mAppRealm.c();
            StoredFeature feature = new StoredFeature(featureName);
            sessionUser.addEnabledFeature(feature);
            sessionUser.removeDisabledFeature(feature);
            mAppRealm.d();
        }
    }

    public void addDisabledFeature(String personnelId, String featureName) {
        if (mAppRealm != null) {
            SessionUser sessionUser = getSessionUser(personnelId);
            mAppRealm.c();
            StoredFeature feature = new StoredFeature(featureName);
            sessionUser.addDisabledFeature(feature);
            sessionUser.removeEnabledFeature(feature);
            mAppRealm.d();
        }
    }

    public SessionUser getSessionUser(String personnelId) {
        return mAppRealm.b(SessionUser.class).a("personnelId", personnelId).h();
    }

    public <T extends RealmObject> T copyToRealmOrUpdate(T object) {
        mRealm.c();
        T returnValue = mRealm.b(object);
        mRealm.d();
        return returnValue;
    }

    public <T extends RealmObject> List<T> copyToRealmOrUpdate(Iterable<T> objectWithChildren) {
        mRealm.c();
        List<T> returnValue = mRealm.b(objectWithChildren);
        mRealm.d();
        return returnValue;
    }

    /**
     * This goes through the factory's sessionTransaction rather than mRealm, with the same b()
     * call as copyToRealmOrUpdate.
     */
    public <T extends RealmObject> void backgroundCopyToRealmOrUpdate(T object) {
        mRealmFactory.sessionTransaction(realm -> realm.b(object));
    }

    public <T extends RealmObject> void backgroundCopyToRealmOrUpdate(Iterable<T> objectWithChildren) {
        mRealmFactory.sessionTransaction(realm -> realm.b(objectWithChildren));
    }

    /**
     * Matching visits are soft deleted, not removed, so getVisit can still revive them from their
     * schedule.
     */
    public static void removeNotOngoingVisits(Realm realm) {
        for(Visit visit : getVisitRealmQuery(realm).b("status", VisitStatusType.Started.ordinal()).f()){
            softRemoveVisitNoTransaction(visit);
        }
    }

    /**
     * Codes are comma separated and trimmed, as in "A1, B2". They are tried in list order and the
     * first code with a match wins. In findOngoingAlarm, by contrast, the alarm order decides.
     */
    public Alarm findOngoingAlarmPresence(String alarmCodesString) {
        String[] alarmCodes = alarmCodesString.split(",");
        Alarm ongoingAlarm = null;
        for(String alarmCode : alarmCodes) {
            ongoingAlarm = getAlarmRealmQuery(new AlarmStatus[]{AlarmStatus.Monitored, AlarmStatus.Assigned})
                    .a("Code", alarmCode.trim())
                    .b("TimePresence")
                    .h();

            if(ongoingAlarm != null) {
                break;
            }
        }

        return ongoingAlarm;
    }

    /**
     * Alarms are walked by Priority ascending, then TimeReceived descending. The first one whose
     * code appears in the list is returned, or null if none does.
     */
    public Alarm findOngoingAlarm(String alarmCodesString) {
        String[] alarmCodes = alarmCodesString.split(",");
        Alarm ongoingAlarm = null;

        RealmResults<Alarm> alarms = getAlarmRealmQuery(new AlarmStatus[]{AlarmStatus.Monitored, AlarmStatus.Assigned})
                .a("Priority", Sort.ASCENDING, "TimeReceived", Sort.DESCENDING);

        for(Alarm alarm : alarms) {
            if(findAlarm(alarmCodes, alarm.getCode())) {
                ongoingAlarm = alarm;
                break;
            }
        }

        return ongoingAlarm;
    }

    public boolean hasIngoingAlarm() {
        return !getAlarmRealmQuery(new AlarmStatus[]{AlarmStatus.Unhandled}).f().isEmpty();
    }

    public boolean isOngoingAlarm(String alarmId) {

        Alarm alarm = getAlarmRealmQuery(new AlarmStatus[]{AlarmStatus.Monitored, AlarmStatus.Assigned})
                .a("ID", alarmId)
                .h();

        return alarm != null;
    }

    /**
     * Both sides are trimmed, so " A1" and "A1 " match.
     */
    public static boolean findAlarm(String[] alarmCodes, String alarmCode) {
        for(String code : alarmCodes) {
            if(code.trim().equals(alarmCode.trim()))
                return true;
        }
        return false;
    }

    /**
     * Only start date, end date, name, actions and exception id are compared. Status, persons and
     * other fields do not count as a change.
     */
    public boolean isVisitUnchanged(Visit currentVisit) {
        DetachedVisit backupVisit = getDetachedVisit(currentVisit.getID());
        return haveSameEditableInformation(backupVisit, currentVisit);

    }

    private boolean haveSameEditableInformation(DetachedVisit backupVisit, Visit currentVisit) {
        if (!nullSafeEquals(backupVisit.getStartDate(), currentVisit.getStartDate())) {
            return false;
        }

        if(!nullSafeEquals(backupVisit.getEndDate(), currentVisit.getEndDate())) {
            return false;
        }

        if (!nullSafeEquals(backupVisit.getName(), currentVisit.getName())) {
            return false;
        }

        if (!actionsAreSame(backupVisit.getActions(), currentVisit.getActions())) {
            return false;
        }

        if (!nullSafeEquals(backupVisit.getExceptionId(), currentVisit.getExceptionId())) {
            return false;
        }
        return true;
    }

    /**
     * Two nulls are equal; a null against a value is not.
     */
    private boolean nullSafeEquals(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        } else if (o1 == null || o2 == null) {
            return false;
        }
        return o1.equals(o2);
    }

    /**
     * Sizes are checked first so the index loop stays in range for both lists. Both sides are
     * sorted by ServiceID, so the same actions in a different order still compare equal.
     */
    private boolean actionsAreSame(RealmList<Action> backupActions, RealmList<Action> actions) {
        if (backupActions.size() != actions.size())
            return false;

        RealmResults<Action> sortedBackup = backupActions.a("ServiceID");
        RealmResults<Action> sortedCurrent = actions.a("ServiceID");

        for (int i=0; i < sortedCurrent.size(); i++) {
            if (!actionIsSame(sortedBackup.get(i), sortedCurrent.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only ServiceID, ExceptionID, time and count are compared. Done and manual selection are
     * ignored.
     */
    private boolean actionIsSame(Action action, Action action1) {
        if(!nullSafeEquals(action.getServiceID(), action1.getServiceID()))
            return false;

        if(!nullSafeEquals(action.getExceptionID(), action1.getExceptionID()))
            return false;

        if(action.getTime() != action1.getTime()) {
            return false;
        }

        if(action.getCount() != action1.getCount())
            return false;

        return true;
    }

    public long alarmWithPresenceCount() {
        RealmQuery<Alarm> query = getAlarmRealmQuery(new AlarmStatus[]{AlarmStatus.Monitored, AlarmStatus.Assigned});
        return query.b("TimePresence").e();
    }

    public void saveChatHistory(ChatMessage message) {
        mRealm.c();
        mRealm.b(message);
        mRealm.d();
    }

    private RealmQuery<ChatMessage> getChatMessageRealmQuery(String workerToId) {
        return mRealm.b(ChatMessage.class)
                .a("FromPersonnelId", workerToId).c()
                .a("ToPersonnelId", workerToId);
    }

    public RealmResults<ChatMessage> getChatHistory(String whosChat) {
        return getChatMessageRealmQuery(whosChat).h("Time");
    }

    /**
     * Every message found for this id by getChatMessageRealmQuery is marked seen, and the unseen
     * counter, when one exists, is reset to 0.
     */
    public void seenAllFrom(String personnelId) {
        mRealm.c();

        for(ChatMessage senderMessage : getChatMessageRealmQuery(personnelId).f()) {
            senderMessage.setSeen(true);
        }

        ChatMessageUnseen unreadCount = mRealm.b(ChatMessageUnseen.class)
                .a("FromPersonnelId", personnelId)
                .h();
        if (unreadCount !=null) unreadCount.setCount(0);
        mRealm.d();

    }

    public RealmResults<ChatMessageUnseen> getUnSeenCount() {
        return mRealm.b(ChatMessageUnseen.class).f();
    }

    public ChatMessageUnseen getUnSeenCount(String personnelId) {
        return mRealm.b(ChatMessageUnseen.class).a("FromPersonnelId", personnelId).h();
    }

    /**
     * When the unseen lookup finds a SequenceNumber, the result is one less, so 42 gives 41.
     * Otherwise the value from the g("SequenceNumber") lookup is returned as is, for example 57.
     * When that lookup finds nothing, the result is -1.
     */
    public int getSeqNumberBetween(String currentPersonnelCode, String personnelId) {
        // Get first unread message

        Number firstSeqNumber = mRealm.b(ChatMessage.class)
                .a("Seen", false).a()
                .a("FromPersonnelId", currentPersonnelCode).c()
                .a("ToPersonnelId", personnelId).b()
                .f("SequenceNumber");

        if (firstSeqNumber != null) {
            return firstSeqNumber.intValue() - 1;

        } else {
            // Else get most recent seq number
            Number lastSeqNumber = getChatMessageRealmQuery(personnelId)
                    .g("SequenceNumber");

            return lastSeqNumber == null ? -1 : lastSeqNumber.intValue();
        }
    }

    public void storeAlarmForward(AlarmForward alarmForward) {
        mRealm.c();
        mRealm.b(alarmForward);
        mRealm.d();
    }

    public ColleagueInfo getForwardedAlarmColleague(String alarmId) {
        AlarmForward alarmForward = getForwardedAlarm(alarmId);
        if (alarmForward != null) {
            return getColleagueInfo(alarmForward.getColleagueId());
        }
        return null;
    }

    public void removeForwardedAlarm(String alarmId) {
        mRealm.c();
        AlarmForward alarmForward = getForwardedAlarm(alarmId);
        if (alarmForward != null) {
            alarmForward.deleteFromRealm();
        }
        mRealm.d();
    }

    public AlarmForward getForwardedAlarm(String alarmId) {
        return getAlarmIdRealmQuery(alarmId).h();
    }

    public RealmQuery<AlarmForward> getAlarmIdRealmQuery(String alarmId) {
        return mRealm.b(AlarmForward.class).a("AlarmId", alarmId);
    }

    /**
     * An unscheduled visit is soft deleted. A scheduled one is kept and put back to Planned with
     * its start date and start verification cleared, so it shows as planned again rather than
     * vanishing.
     */
    public void deleteOrUndoVisit(Visit visit) {
        mRealm.c();
        if (visit.getScheduleVisit() == null) {
            visit.setSoftDeleted();
        }
        else {
            // Set startdate to null, verification to null and status to planned
            visit.setStartDate(null);
            visit.setStartVerification(null);
            visit.setStatus(VisitStatusType.Planned);
        }

        mRealm.d();
    }

    public RealmResults<LockInfo> getAllLocks() {
        return mRealm.b(LockInfo.class).f();
    }

    public void clearAlarmLog() {
        mRealm.c();
        mRealm.b(AlarmLogEntry.class).f().c();
        mRealm.d();
    }
}
