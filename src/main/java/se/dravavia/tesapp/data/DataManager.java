/*
 * Wraps two Realm databases behind one API. The app realm is opened in the constructor and holds
 * session users, firmware versions and feature flags. The per-session realm holds visits, alarms,
 * locks, persons, shifts, presences and chat. setSessionRealm must run before any session read or
 * write, and setDepartment before the many queries that start from the current department;
 * closeSessionRealm clears the session realm so another can be set. Reads return live Realm
 * results or objects, or Flowables that emit only once async results are loaded. Most writes open
 * and commit their own transaction on mRealm, while the static helpers and
 * softRemoveVisitNoTransaction write to whatever realm is passed and rely on the caller's
 * transaction.
 */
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
     * RFID matching also tries the tag with this suffix appended, so a scanned tag "A1B2" matches
     * a stored "A1B2000225" as well as "A1B2" itself, in any letter case.
     */
    public static final String CARE_APP_RFID_SUFFIX = "000225";
    /**
     * Realm shared by all sessions, opened in the constructor and reopened by openAppRealm; it
     * holds SessionUser and FirmwareVersion rows, so mute settings, feature flags and firmware
     * version records outlive any one session realm.
     */
    private Realm mAppRealm;
    /**
     * Set by setDepartment and null until a matching id is found; every method that starts from
     * mDepartment (person lists, lock queries, createVisit, createGroupedVisit) needs it set
     * first.
     */
    private Department mDepartment;
    /**
     * Session realm, null until setSessionRealm and again after closeSessionRealm; isUsable
     * reports that state. Almost every read and write below goes through it.
     */
    private Realm mRealm;
    private RealmFactory mRealmFactory;
    private Handler mUiThreadHandler;

    /**
     * Opens the app realm right away, so SessionUser lookups work before any session realm exists;
     * the session realm itself waits for setSessionRealm.
     */
    public DataManager(RealmFactory realmFactory, MainHandler uiThreadHandler) {
        mRealmFactory = realmFactory;
        mUiThreadHandler = uiThreadHandler;
        openAppRealm();
    }

    /**
     * Finds the SessionUser whose personnelId equals key, or one stored with an empty personnelId
     * and this username as identifier. A new one gets a random UUID key plus both values; an
     * existing one only has its identifier refreshed. The user's realm name then selects the
     * session realm through the factory, and default alarm sounds are seeded into it. Calling
     * again without closeSessionRealm throws, so the previous session realm is never replaced
     * while still open.
     */
    public void setSessionRealm(String username, String key) {
        if (mRealm != null) {
            throw new RuntimeException("Current realm not closed!!!");
        }

        SessionUser sessionUser= mAppRealm.where(SessionUser.class)
                .equalTo("personnelId", key)
                .or()
                .beginGroup()
                .equalTo("personnelId", "")
                .equalTo("identifier",username).endGroup().findFirst();
        if (sessionUser ==null){
            mAppRealm.beginTransaction();
            sessionUser =mAppRealm.createObject(SessionUser.class, UUID.randomUUID().toString());
            sessionUser.setPersonnelId(key);
            sessionUser.setIdentifier(username);
            mAppRealm.copyToRealmOrUpdate(sessionUser);
            mAppRealm.commitTransaction();
        }else {
            mAppRealm.beginTransaction();
            sessionUser.setIdentifier(username);
            mAppRealm.commitTransaction();
        }

        // mRealm must be assigned before createDefaultAlarmSignals, which reads and writes through
        // it.
        mRealm = mRealmFactory.createOrRestoreSessionRealm(sessionUser.getRealmName());

        createDefaultAlarmSignals();
    }

    /**
     * Seeds sounds only when getAlarmSounds finds none, so sounds already in the realm are left as
     * they are. Four AlarmSound rows are created with key values 1 to 4, each pointing at the same
     * file in the public ringtones directory, with volume 3 and sound and vibration on, all in one
     * transaction.
     */
    private void createDefaultAlarmSignals() {
        List<AlarmSound> alarmSounds = getAlarmSounds();
        if (alarmSounds.size() == 0) {
            mRealm.beginTransaction();
            AlarmSound md = new AlarmSound();
            md.setPriority(0);
            md.setSound(true);
            md.setVibration(true);
            md.setSoundName("Fire Alarm");
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
            Uri soundUri = Uri.fromFile(new File(file, "Quantum_bell.mp3"));
            for (int i = 1; i < 5; i++) {
                AlarmSound alarmSound = mRealm.createObject(AlarmSound.class, i);
                alarmSound.setSound(true);
                alarmSound.setUri(soundUri.toString());
                alarmSound.setSoundName("Quantum bell");
                alarmSound.setVolume(3);
                alarmSound.setVibration(true);
                mRealm.copyToRealmOrUpdate(alarmSound);
            }

            mRealm.commitTransaction();
        }
    }

    /**
     * Works on the action-data realm through the factory's actionDataTransaction rather than
     * mRealm; an unknown actionId leaves everything unchanged.
     */
    public void removeAction(final String actionId) {
        mRealmFactory.actionDataTransaction(realm -> {
            ActionDataImpl actionData = realm.where(ActionDataImpl.class)
                    .equalTo("mId", actionId)
                    .findFirst();
            if (actionData != null) {
                actionData.deleteFromRealm();
            }
        });
    }

    /**
     * Returns false and sets mDepartment to null when the id is not in the session realm, which
     * also clears any department chosen before.
     */
    public boolean setDepartment(String departmentId) {
        mDepartment = getDepartment(departmentId);
        return mDepartment != null;
    }

    public Department getCurrentDepartment() {
        return mDepartment;
    }

    /**
     * Plain lookup that does not change mDepartment; returns null for an unknown id.
     */
    public Department getDepartment(String departmentId) {
        return mRealm.where(Department.class)
                .equalTo("id", departmentId)
                .findFirst();
    }

    /**
     * @return whether a realm has been set and opened, but not closed
     */
    public boolean isUsable() {
        return mRealm != null && !mRealm.isClosed();
    }

    /**
     * The runnable runs later on the handler's thread, not inside this call, so its effects are
     * not visible when this returns.
     */
    public void runOnDataManagerThread(Runnable runnable) {
        mUiThreadHandler.post(runnable);
    }


    public Attachment getAttachment(String AttachmentID) {
        return mRealm.where(Attachment.class)
                .equalTo("AttachmentID", AttachmentID)
                .findFirst();
    }

    /**
     * Returns the first of possibly several relays for the person; getPerformerRelays returns them
     * all.
     */
    public PerformerRelay getPerformerRelay(String personId) {
        return mRealm.where(PerformerRelay.class).equalTo("personId", personId).findFirst();
    }

    public RealmResults<PerformerRelay> getPerformerRelays(String personId) {
        return mRealm.where(PerformerRelay.class).equalTo("personId", personId).findAll();
    }

    public List<Service> getServices() {
        return mRealm.where(Service.class).sort("text", Sort.ASCENDING).findAll();
    }

    /**
     * Each id in serviceIDFilter adds a not().equalTo step, so those services are left out; an
     * empty filter returns every Service sorted by text.
     */
    public List<Service> getServices(List<String> serviceIDFilter) {
        RealmQuery<Service> query = mRealm.where(Service.class);
        for (String f : serviceIDFilter) {
            query.not().equalTo("id", f);
        }
        return query.sort("text", Sort.ASCENDING).findAll();
    }

    /**
     * Returns null rather than an empty list when person is null, has no granted services, or
     * every granted id is in the filter. Example: granted A, B and C with filter [B] builds id ==
     * A or id == C, sorted by text. A null filter is treated as empty.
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

            RealmQuery<Service> services = mRealm.where(Service.class);
            for (ServiceId id : serviceIds) {
                if (!serviceIDFilter.contains(id.getId())) {
                    // or() goes between id terms only, never before the first id that is kept.
                    if (!switchStartPoint) {
                        services.or();
                    }
                    switchStartPoint = false;
                    isAtLeastOneService = true;

                    services.equalTo("id", id.getId());
                }
            }
            return isAtLeastOneService ? services.sort("text", Sort.ASCENDING).findAll() : null;
        }
        return null;
    }

    public Person getPerson(String personId) {
        return mRealm.where(Person.class)
                .equalTo("ID", personId)
                .findFirst();
    }

    public RealmResults<Person> getPersonList() {
        return getPersonList(false);
    }

    /**
     * Sorts the current department's persons by FirstName, or by LastName then FirstName when
     * showLastNameFirst is true, all ascending; the field and direction arrays must have the same
     * length.
     */
    public RealmResults<Person> getPersonList(boolean showLastNameFirst) {
        String[] sortField = showLastNameFirst ? new String[]{"LastName",
                "FirstName"} : new String[]{"FirstName"};
        Sort[] direction = showLastNameFirst ? new Sort[]{Sort.ASCENDING, Sort.ASCENDING} : new Sort[]{Sort.ASCENDING};
        return mDepartment.getPersons().where().sort(sortField, direction).findAll();
    }

    public RealmResults<Parameter> getTesList(String tesList) {
        return mRealm.where(Parameter.class)
                .equalTo("type", tesList)
                .sort("text").findAll();
    }

    /**
     * Same as the one-argument form but drops the Parameter whose id equals filter, compared
     * without regard to case.
     */
    public RealmResults<Parameter> getTesList(String tesList, String filter) {
        return mRealm.where(Parameter.class)
                .equalTo("type", tesList)
                .notEqualTo("id", filter, Case.INSENSITIVE)
                .sort("text").findAll();
    }

    /**
     * Scheduled visits for this person whose Visit has not been started, soonest first, via
     * filterStarted.
     */
    public List<ScheduleVisit> getUpcomingVisits(String personId) {
        RealmQuery<ScheduleVisit> scheduleVisitQuery = mRealm.where(ScheduleVisit.class)
                .equalTo("person.ID", personId);
        return filterStarted(scheduleVisitQuery);
    }

    public RealmResults<PersonnelActivity> getPersonnelActivitiesFilterStarted() {
        RealmQuery<PersonnelActivity> personnelActivityQuery = mRealm.where(PersonnelActivity.class);
        return filterStartedActivities(mRealm, personnelActivityQuery);
    }

    public RealmResults<ScheduleVisit> getScheduledVisitsFilterStarted() {
        return filterStarted(mRealm.where(ScheduleVisit.class));
    }

    /**
     * Each scheduled visit adds its VisitID as a term of visitQuery, with or() between terms. Each
     * Visit found there then adds a not() and VisitID step to query, and the result is sorted by
     * StartDateTime ascending.
     */
    public RealmResults<ScheduleVisit> filterStarted(RealmQuery<ScheduleVisit> query) {
        // Only non-deleted visits with a StartDate count as started here.
        RealmQuery<Visit> visitQuery = getVisitRealmQuery(mRealm).isNotNull("StartDate").beginGroup();
        boolean entered = false;
        for (ScheduleVisit visit : query.findAll()) {
            if (!entered) {
                entered = true;
            } else {
                visitQuery.or();
            }
            visitQuery.equalTo("ID", visit.getVisitID());
        }

        // The not() steps are added to the caller's RealmQuery itself, so that query also carries
        // the exclusions after this returns.
        for (Visit visit : visitQuery.endGroup().findAll()) {
            query.not().equalTo("VisitID", visit.getID());
        }

        // Example: schedules for V1, V2 and V3 where only V2 has started give V1 and V3, ordered
        // by StartDateTime.
        RealmResults<ScheduleVisit> res = query.findAll();
        res = res.sort("StartDateTime", Sort.ASCENDING);

        return res;
    }

    /**
     * Static counterpart of filterStarted for activities, taking the realm explicitly so
     * removeUnstartedPersonnelActivities can run it on a realm it was given. A PersonnelActivity
     * is kept when no Activity whose Id is its InstanceID has a StartDate; results are sorted by
     * StartDateTime ascending, and the passed query gains the not() terms.
     */
    protected static RealmResults<PersonnelActivity> filterStartedActivities(Realm realm, RealmQuery<PersonnelActivity> query) {
        RealmQuery<Activity> activityQuery = realm.where(Activity.class).isNotNull("StartDate").beginGroup();
        boolean entered = false;
        for (PersonnelActivity personnelActivity : query.findAll()) {
            if (!entered) {
                entered = true;
            } else {
                activityQuery.or();
            }
            activityQuery.equalTo("Id", personnelActivity.getInstanceID());
        }

        for (Activity activity : activityQuery.endGroup().findAll()) {
            query.not().equalTo("InstanceID", activity.getId());
        }

        RealmResults<PersonnelActivity> res = query.findAll();
        res = res.sort("StartDateTime", Sort.ASCENDING);

        return res;
    }

    public Alarm getAlarm(String id) {
        return mRealm.where(Alarm.class).equalTo("ID", id).findFirst();
    }

    /**
     * copyFromRealm returns unmanaged copies, so edits to them are not stored until copied back,
     * and the list does not follow later alarm changes.
     */
    public List<Alarm> getDetachedCopyOfAlarms() {
        return mRealm.copyFromRealm(getAlarms());
    }

    public List<Alarm> getAlarms() {
        return mRealm.where(Alarm.class).findAll();
    }

    /**
     * Counts Monitored or Assigned alarms in the group: those not requiring presence, those with
     * no person, or those whose person has both RFID and RFIDSecond empty (the two isEmpty terms
     * are ANDed).
     */
    public long getAlarmsWithoutPresenceCount() {
        return getAlarmRealmQuery(new AlarmStatus[]{AlarmStatus.Monitored, AlarmStatus.Assigned}).beginGroup()
                .equalTo("RequiresPresence", false).or()
                .isNull("person")
                .or()
                .isEmpty("person.RFID")
                .isEmpty("person.RFIDSecond")
                .endGroup()
                .count();
    }

    /**
     * Ordered by Priority ascending, and within one priority the newest TimeReceived first.
     */
    public RealmResults<Alarm> getAlarms(AlarmStatus... status) {
        return getAlarmRealmQuery(status).sort("Priority", Sort.ASCENDING, "TimeReceived", Sort.DESCENDING).findAll();
    }

    /**
     * Newest acknowledgement first.
     */
    public List<Alarm> getAlarmHistory(AlarmStatus... status) {
        return getAlarmRealmQuery(status).sort("TimeAcknowledged", Sort.DESCENDING).findAll();
    }

    /**
     * The flag named first stays false until a status has been added. So or() goes between statuses
     * and never before the first. Each status is compared by its toString(), so renaming an
     * AlarmStatus constant stops matching values stored under the old name.
     */
    private RealmQuery<Alarm> getAlarmRealmQuery(AlarmStatus[] status) {
        RealmQuery<Alarm> query = mRealm.where(Alarm.class).beginGroup();
        boolean first = false;
        for (AlarmStatus alarmStatus : status) {
            if (first) {
                query.or();
            } else {
                first = true;
            }
            query.equalTo("Status", alarmStatus.toString());
        }
        // The group is closed before returning, so callers can append conditions that AND with the
        // whole set of status terms.
        return query.endGroup();
    }

    public Visit getVisit(String visitID) {
        Visit visit = getVisitRealmQuery(mRealm)
                .equalTo("ID", visitID)
                .findFirst();
        // This returns null only when neither a live Visit nor a ScheduleVisit with this id
        // exists. Otherwise the missing Visit is rebuilt from its schedule: a SoftDeleted one with
        // the same ID is revived, else a new one is created. beginTransaction() runs even when
        // nothing is found, so commitTransaction() below is always reached; inside a caller's open
        // transaction neither runs here.
        if (visit == null) {
            //Check if visit already is planned
            boolean ownTransaction = !mRealm.isInTransaction();
            if (ownTransaction) mRealm.beginTransaction();
            ScheduleVisit scheduleVisit = mRealm.where(ScheduleVisit.class)
                    .equalTo("VisitID", visitID)
                    .findFirst();
            if (scheduleVisit != null) {
                visit = mRealm.where(Visit.class)
                        .equalTo("ID", visitID)
                        .equalTo("SoftDeleted", true)
                        .findFirst();
                if (visit != null) {
                    visit.undoSoftDeleted();
                    visit.setScheduleVisit(scheduleVisit);
                    // Actions a revived visit already has are kept; setDepartmentAndAction adds
                    // one action per scheduled service, so calling it on a visit that has actions
                    // would add a second set.
                    if (visit.getActions().isEmpty()) {
                        setDepartmentAndAction(visit, scheduleVisit);
                    }
                } else {
                    // A Visit newly built from the schedule has no actions yet, so department and
                    // actions are always filled in here.
                    visit = mRealm.copyToRealm(new Visit(scheduleVisit));
                    setDepartmentAndAction(visit, scheduleVisit);
                }
            }
            if (ownTransaction) mRealm.commitTransaction();
        }

        return visit;
    }

    /**
     * This writes to mRealm without its own beginTransaction()/commitTransaction(), so callers
     * must already be between them, as getVisit is. One Action is added for each ScheduledService.
     */
    private void setDepartmentAndAction(Visit visit, ScheduleVisit scheduleVisit) {
        visit.setDepartment(scheduleVisit.getDepartmentId());
        for (ScheduledService scheduledService : scheduleVisit.getScheduledServiceList()) {
            Action action = new Action(scheduledService);
            visit.getActions().add(mRealm.copyToRealm(action));
        }
    }

    /**
     * Started or finished visits that are not soft-deleted.
     */
    public RealmResults<Visit> getVisitsWithStartDate() {
        return getVisitRealmQuery(mRealm).isNotNull("StartDate").findAll();
    }

    /**
     * status is stored as the VisitStatusType ordinal, so reordering that enum's constants changes
     * which rows these comparisons match; the same holds for every status query below.
     */
    public RealmResults<Visit> getVisitsWithStartDateWithoutDone() {
        return getVisitRealmQuery(mRealm).isNotNull("StartDate")
                .notEqualTo("status", VisitStatusType.Done.ordinal())
                .notEqualTo("status", VisitStatusType.Skipped.ordinal())
                .notEqualTo("status", VisitStatusType.PartiallyDone.ordinal()).findAll();
    }

    /**
     * Creates an unscheduled visit for one person in the current department in its own transaction
     * and returns the managed copy; mDepartment must be set.
     */
    public Visit createVisit(String personId) {
        mRealm.beginTransaction();
        Visit visit = mRealm.copyToRealm(new Visit());
        visit.getPersons().add(getPerson(personId));
        visit.setDepartment(mDepartment.getId());
        mRealm.commitTransaction();
        return visit;
    }

    /**
     * Like createVisit but with no person and flagged as grouped; saveVisitPersons replaces its
     * persons.
     */
    public Visit createGroupedVisit() {
        mRealm.beginTransaction();
        Visit visit = mRealm.copyToRealm(new Visit());
        visit.setGroupedVisit(true);
        visit.setDepartment(mDepartment.getId());
        mRealm.commitTransaction();
        return visit;
    }

    /**
     * The verification method is stored by its toString() name. Like the other single-purpose
     * setters here, this begins its own transaction, and Realm does not allow beginTransaction
     * while one is already open on the same instance, so it cannot be called inside another write
     * on mRealm.
     */
    public void saveVisitStart(Visit visit, Date date, VerificationMethod startVerification) {
        mRealm.beginTransaction();
        visit.setStartDate(date);
        visit.setStartVerification(startVerification.toString());
        visit.setStatus(VisitStatusType.Started);
        mRealm.commitTransaction();
    }

    /**
     * This sets the status only; setDone(true) is called by saveVisitDone, and getOngoingVisit
     * filters on the Done field.
     */
    public void saveVisitEnd(Visit visit, Date date, VerificationMethod endVerification) {
        mRealm.beginTransaction();
        visit.setEndDate(date);
        visit.setEndVerification(endVerification.toString());
        visit.setStatus(VisitStatusType.Done);
        mRealm.commitTransaction();
    }

    /**
     * Saves actions to the provided Visit
     */
    public void saveVisit(Visit visit, List<Action> actionList) {
        mRealm.beginTransaction();
        // copyToRealm makes managed copies of the list, and those copies, not the passed objects,
        // are appended to the visit.
        visit.getActions().addAll(mRealm.copyToRealm(actionList));
        mRealm.commitTransaction();
    }

    public void saveVisitName(Visit visit, String name) {
        mRealm.beginTransaction();
        visit.setName(name);
        mRealm.commitTransaction();
    }

    public void saveAlarmStatus(Alarm alarm, AlarmStatus status) {
        mRealm.beginTransaction();
        alarm.setStatus(status);
        mRealm.commitTransaction();
    }

    /**
     * Revoking also records the caregiver as the alarm's response person, in the same transaction.
     */
    public void saveAlarmRevoked(Alarm alarm, String caregiverId) {
        mRealm.beginTransaction();
        alarm.setStatus(AlarmStatus.Revoked);
        alarm.setResponsePerson(caregiverId);
        mRealm.commitTransaction();
    }

    public void saveAlarmState(Alarm alarm, AlarmState state) {
        mRealm.beginTransaction();
        alarm.setState(state);
        mRealm.commitTransaction();
    }

    public void saveAlarmPresenceTime(Alarm alarm, Date date, VerificationMethod verificationMethod) {
        mRealm.beginTransaction();
        alarm.setTimePresence(date);
        alarm.setPresenceVerification(verificationMethod.toString());
        mRealm.commitTransaction();
    }

    public void saveAlarmAcknowledge(Alarm alarm, Date date, VerificationMethod verificationMethod) {
        mRealm.beginTransaction();
        alarm.setTimeAcknowledged(date);
        alarm.setAcknowledgeVerification(verificationMethod.toString());
        mRealm.commitTransaction();
    }

    public void setAlarmSwiped(Alarm alarm, boolean swiped) {
        mRealm.beginTransaction();
        alarm.setSwiped(swiped);
        mRealm.commitTransaction();
    }

    public void saveAlarmResponsePerson(Alarm alarm, String responsePerson) {
        mRealm.beginTransaction();
        alarm.setResponsePerson(responsePerson);
        mRealm.commitTransaction();
    }

    /**
     * Listeners are removed before close, and mRealm is nulled so isUsable turns false and
     * setSessionRealm accepts a new session; a second call only logs.
     */
    public void closeSessionRealm() {
        if (mRealm != null) {
            Logger.debug("Closing session storage");
            mRealm.removeAllChangeListeners();
            mRealm.close();
            mRealm = null;
        } else {
            Logger.debug("Session storage already closed");
        }
    }

    /**
     * Does nothing without a session realm. Change listeners are removed first, then DataCleaner
     * runs on mRealm with a cutoff computed from daysToCleanup before the current time.
     */
    public void exerciseCleanup(int daysToCleanup) {
        if (mRealm != null) {
            mRealm.removeAllChangeListeners();
            Date today = new Date();
            Date leeway = new Date();
            leeway.setTime(today.getTime() + (-daysToCleanup) * 1000L);
            new DataCleaner(mRealm, leeway).performCleanup();
        }
    }

    /**
     * Nulling the field lets addEnabledFeature and addDisabledFeature see the closed state and
     * skip their writes.
     */
    public void closeAppRealm() {
        if (mAppRealm != null) {
            mAppRealm.close();
            mAppRealm = null;
        }
    }

    /**
     * This has no beginTransaction()/commitTransaction() or mRealm.executeTransaction of its own.
     * Callers wrap it, as softRemoveVisit does with mRealm.executeTransaction, or run it on a realm
     * they supply, as removeNotOngoingVisits does.
     */
    public static void softRemoveVisitNoTransaction(Visit visit) {
        visit.setSoftDeleted();
    }

    /**
     * executeTransaction commits when the lambda returns and cancels the transaction if it throws.
     */
    public void softRemoveVisit(final Visit visit) {
        mRealm.executeTransaction(realm -> softRemoveVisitNoTransaction(visit));
    }

    public void saveVisitDone(Visit visit) {
        mRealm.executeTransaction(realm -> visit.setDone(true));
    }

    public void saveAlarmReason(final Alarm alarm, final String reasonId) {
        mRealm.executeTransaction(realm -> alarm.setReasonId(reasonId));
    }

    /**
     * Searches only the current department's persons, so mDepartment must be set.
     */
    public Person getPersonByRfidInDepartment(String tagId) {
        return getPersonByRfid(mDepartment.getPersons().where(), tagId);
    }

    /**
     * Four alternatives joined by or(): RFID or RFIDSecond equal to the tag, or to the tag plus
     * CARE_APP_RFID_SUFFIX, ignoring case; when several persons match, the first found is
     * returned.
     */
    private Person getPersonByRfid(RealmQuery<Person> query, String tagId) {
        return query.equalTo("RFID", tagId, Case.INSENSITIVE).or()
                .equalTo("RFIDSecond", tagId, Case.INSENSITIVE).or()
                .equalTo("RFID", tagId + CARE_APP_RFID_SUFFIX, Case.INSENSITIVE).or()
                .equalTo("RFIDSecond", tagId + CARE_APP_RFID_SUFFIX, Case.INSENSITIVE)
                .findFirst();
    }

    /**
     * A visit counts as ongoing when it is not soft-deleted, has a StartDate and its Done field is
     * false; the first match for the person is returned.
     */
    public Visit getOngoingVisit(String personId) {
        return getVisitRealmQuery(mRealm).equalTo("Persons.ID", personId)
                .isNotNull("StartDate")
                .equalTo("Done", false)
                .findFirst();
    }

    public List<Visit> getOngoingVisits() {
        return getVisitRealmQuery(mRealm).isNotNull("StartDate")
                .equalTo("Done", false)
                .findAll();
    }

    /**
     * Tests StartDate after the epoch rather than isNotNull, and only asks whether the count is
     * above zero.
     */
    public boolean hasOngoingVisit() {
        return getVisitRealmQuery(mRealm).greaterThan("StartDate", new Date(0))
                .equalTo("Done", false)
                .count() > 0;
    }

    /**
     * Returns null when no lock has this address; getLockBySerialNumber does the same by serial
     * number.
     */
    public LockInfo getLock(String deviceAddress) {
        return mRealm.where(LockInfo.class)
                .equalTo("DeviceAddress", deviceAddress)
                .findFirst();
    }

    public LockInfo getLockBySerialNumber(String serialNumber) {
        return mRealm.where(LockInfo.class)
                .equalTo("SerialNumber", serialNumber)
                .findFirst();
    }

    /**
     * lock is reassigned to what copyToRealmOrUpdate() returns, and the persons edits below go to
     * that object.
     */
    public void saveNewLock(LockInfo lock, Person person) {
        mRealm.beginTransaction();
        lock = mRealm.copyToRealmOrUpdate(lock);

        // With installation type 1, every person whose Locks include a lock at this DeviceAddress
        // is first removed from the lock, so the lock ends with only the given person. Example:
        // lock persons [P1], adding P2 gives [P2] for type 1 and [P1, P2] for any other type.
        if (lock.getInstallationType() == 1) {
            // Remove old person
            RealmResults<Person> people = mRealm.where(Person.class)
                    .equalTo("Locks.DeviceAddress", lock.getDeviceAddress())
                    .findAll();
            for(int i = 0; i<people.size(); i++) {
                Person old = people.get(i);
                lock.getPersons().remove(old);
            }
        }

        // The contains check keeps the same person from being listed twice.
        if (!lock.getPersons().contains(person)) {
            lock.getPersons().add(person);
        }

        mRealm.commitTransaction();
    }

    /**
     * Only an unmanaged LockInfo gets the new address; a managed one is left unchanged.
     */
    public void setDeviceAddress(LockInfo lock, String deviceAddress) {
        if (!lock.isManaged()) {
            mRealm.beginTransaction();
            lock.setDeviceAddress(deviceAddress);
            mRealm.commitTransaction();
        }
    }

    /**
     * After this the passed lock is no longer valid, and reading its fields throws.
     */
    public void removeLock(LockInfo lock) {
        mRealm.beginTransaction();
        lock.deleteFromRealm();
        mRealm.commitTransaction();
    }

    public void setInstalledFirmwareVersion(LockInfo lock, String installedFirmwareVersion) {
        mRealm.beginTransaction();
        lock.setInstalledFirmwareVersion(installedFirmwareVersion);
        mRealm.commitTransaction();
    }

    public void setRecommendedFirmwareVersion(LockInfo lock, String recommendedFirmwareVersion) {
        mRealm.beginTransaction();
        lock.setRecommendedFirmwareVersion(recommendedFirmwareVersion);
        mRealm.commitTransaction();
    }

    public void setBattLevel(LockInfo lock, int battLevel) {
        mRealm.beginTransaction();
        lock.setBattLevel(battLevel);
        mRealm.commitTransaction();
    }

    public void setBattStatus(LockInfo lock, LockDto.BatteryStatus battStatus) {
        mRealm.beginTransaction();
        lock.setBattStatus(battStatus);
        mRealm.commitTransaction();
    }

    public void setSerialNumber(LockInfo lock, String serialNumber) {
        mRealm.beginTransaction();
        lock.setSerialNumber(serialNumber);
        mRealm.commitTransaction();
    }

    public void setDeviceName(LockInfo lock, String deviceName) {
        mRealm.beginTransaction();
        lock.setDeviceName(deviceName);
        mRealm.commitTransaction();
    }

    public void setDeviceType(LockInfo lock, int deviceType) {
        mRealm.beginTransaction();
        lock.setDeviceType(deviceType);
        mRealm.commitTransaction();
    }

    public void setOnGoingInstallation(LockInfo lock, boolean isInstalling) {
        mRealm.beginTransaction();
        lock.setOnGoingInstallation(isInstalling);
        mRealm.commitTransaction();
    }

    /**
     * Unlike saveVisit, the actions are passed to addAll directly, without a copyToRealm step
     * first.
     */
    public void saveAlarmActions(Alarm alarm, List<Action> actions) {
        mRealm.beginTransaction();
        alarm.getActions().addAll(actions);
        mRealm.commitTransaction();
    }

    /**
     * Filters the person's own lock list to InstallationType 1 and any DeviceType other than 8.
     */
    public List<LockInfo> getPersonalLocksWithoutMed(Person person) {
        return person.getLocks().where()
                .equalTo("InstallationType", 1)
                .notEqualTo("DeviceType", 8)
                .findAll();
    }

    public long getPersonsWithoutLocksCount() {
        return personsWithoutLocks().count();
    }

    public RealmResults<Person> getPersonsWithoutLocks(boolean sortByLastName) {
        String[] sortField = sortByLastName ? new String[]{"LastName",
                "FirstName"} : new String[]{"FirstName"};
        Sort[] direction = sortByLastName ? new Sort[]{Sort.ASCENDING, Sort.ASCENDING} : new Sort[]{Sort.ASCENDING};

        return personsWithoutLocks().sort(sortField, direction).findAll();
    }

    /**
     * Department persons whose Locks list is empty; shared by the count and list forms so both
     * agree.
     */
    private RealmQuery<Person> personsWithoutLocks() {
        return mDepartment.getPersons().where().isEmpty("Locks");
    }

    public long getPersonsWithBatteryWarningLocksCount() {
        return getPersonsWithBatteryWarningLocksQuery().count();
    }

    public RealmResults<Person> getPersonsWithBatteryWarningLocks() {
        return getPersonsWithBatteryWarningLocksQuery().sort("Name", Sort.ASCENDING).findAll();
    }

    public RealmResults<Person> getPersonsWithBatteryWarningLocks(boolean showLastNameFirst) {
        String[] sortField = showLastNameFirst ? new String[]{"LastName",
                "FirstName"} : new String[]{"FirstName"};
        Sort[] direction = showLastNameFirst ? new Sort[]{Sort.ASCENDING, Sort.ASCENDING} : new Sort[]{Sort.ASCENDING};
        return getPersonsWithBatteryWarningLocksQuery().sort(sortField, direction).findAll();
    }

    public long getPersonsWithGateCount() {
        return getPersonsWithGateQuery().count();
    }

    public RealmResults<Person> getPersonsWithGate() {
        return getPersonsWithGateQuery().sort("Name", Sort.ASCENDING).findAll();
    }

    public RealmResults<Person> getPersonsWithGate(boolean showLastNameFirst) {
        String[] sortField = showLastNameFirst ? new String[]{"LastName",
                "FirstName"} : new String[]{"FirstName"};
        Sort[] direction = showLastNameFirst ? new Sort[]{Sort.ASCENDING, Sort.ASCENDING} : new Sort[]{Sort.ASCENDING};
        return getPersonsWithGateQuery().sort(sortField, direction).findAll();
    }

    /**
     * Matches persons with any lock whose BattStatus holds the Critical or Low enum name, since
     * battery status is stored by toString().
     */
    private RealmQuery<Person> getPersonsWithBatteryWarningLocksQuery() {
        return mDepartment.getPersons().where()
                .equalTo("Locks.BattStatus",
                        LockDto.BatteryStatus.Critical.toString()).or()
                .equalTo("Locks.BattStatus",
                        LockDto.BatteryStatus.Low.toString());
    }

    /**
     * Persons with at least one lock of any of the four listed DeviceType values.
     */
    private RealmQuery<Person> getPersonsWithGateQuery() {
        return mDepartment.getPersons().where()
                .equalTo("Locks.DeviceType", 2).or()
                .equalTo("Locks.DeviceType", 9).or()
                .equalTo("Locks.DeviceType", 7).or()
                .equalTo("Locks.DeviceType", 1002);
    }

    /**
     * Department locks with DeviceType below 5; the BT firmware checks use this group.
     */
    private RealmQuery<LockInfo> getBtLocksQuery() {
        return mDepartment.getLocks().where().lessThan("DeviceType", 5);
    }

    /**
     * DeviceType from 5 to 10, both ends included by between(), sorted by DeviceType so the first
     * lock, whose recommended version getRecommendedFirmwareVersion reads, has the lowest type. A
     * type below 5 falls in getBtLocksQuery, one above 10 in neither group.
     */
    private RealmQuery<LockInfo> getAceLocksQuery() {
        return mDepartment.getLocks().where().sort("DeviceType").between("DeviceType", 5, 10);
    }

    /**
     * findAllAsync results start unloaded; the isLoaded filter drops that first emission, so
     * subscribers only see loaded lists, newest Date first, and get a new list after each change.
     */
    public Flowable<RealmResults<LockHistory>> getLockHistory() {
        return mRealm.where(LockHistory.class)
                .sort("Date", Sort.DESCENDING).findAllAsync()
                .asFlowable()
                .filter((Predicate<RealmResults>) RealmResults::isLoaded);
    }

    /**
     * The lock is looked up by device address inside the transaction, and the entry is always
     * inserted as a new row; an unknown address gives LockHistory a null lock.
     */
    @SuppressLint("SupportAnnotationUsage")
    public void saveLockHistory(String deviceAddress, Person person, short interactionType, short interactionState, LockError error, Short lockMode) {
        mRealm.beginTransaction();

        mRealm.copyToRealm(new LockHistory(getLock(deviceAddress), person, interactionType, interactionState, error, lockMode));

        mRealm.commitTransaction();
    }

    /**
     * Returns null for a null id. Otherwise returns the existing Activity with this Id, or builds
     * one from the PersonnelActivity with that InstanceID and tags it with department in its own
     * transaction.
     */
    public Activity getPersonnelActivity(String instanceId, final String department) {
        if (instanceId == null) {
            return null;
        }

        Activity activity = mRealm.where(Activity.class).equalTo("Id", instanceId).findFirst();

        if (activity == null) {
            PersonnelActivity personnelActivity = mRealm.where(PersonnelActivity.class)
                    .equalTo("InstanceID", instanceId)
                    .findFirst();
            mRealm.beginTransaction();
            activity = mRealm.copyToRealm(new Activity(personnelActivity));
            activity.setDepartment(department);
            mRealm.commitTransaction();
        }

        return activity;
    }

    public Activity createPersonnelActivity(String department) {
        mRealm.beginTransaction();
        Activity activity = mRealm.copyToRealm(new Activity());
        activity.setDepartment(department);
        mRealm.commitTransaction();
        return activity;
    }

    /**
     * Created with createObject and no key value; the start is the current time.
     */
    public WorkShift startNewWorkShift() {
        mRealm.beginTransaction();
        WorkShift workShift = mRealm.createObject(WorkShift.class);
        workShift.setStartDate(new Date());
        mRealm.commitTransaction();
        return workShift;
    }

    /**
     * A shift is ongoing while stopDate is null; if several are, the first found is returned.
     */
    public WorkShift getOngoingWorkshift() {
        return mRealm.where(WorkShift.class).isNull("stopDate").findFirst();
    }

    public void saveWorkShiftStopDate(WorkShift workShift, Date date) {
        mRealm.executeTransaction(realm -> workShift.setStopDate(date));
    }

    /**
     * Same async pattern as getLockHistory, newest startDate first; getWorkshiftsSync returns the
     * same ordering as plain results.
     */
    public Flowable<RealmResults<WorkShift>> getWorkshifts() {
        return mRealm.where(WorkShift.class)
                .sort("startDate", Sort.DESCENDING).findAllAsync()
                .asFlowable()
                .filter((Predicate<RealmResults>) RealmResults::isLoaded);
    }

    public List<WorkShift> getWorkshiftsSync() {
        return mRealm.where(WorkShift.class).sort("startDate", Sort.DESCENDING).findAll();
    }

    /**
     * Skipping ends the visit now with VerificationMethod.None and clears Done on every action
     * that was done, all inside one mRealm.executeTransaction call.
     */
    public void saveVisitException(Visit visit, Parameter parameter) {
        mRealm.executeTransaction(realm -> {
            visit.setExceptionId(parameter.getId());
            visit.setExceptionReason(parameter.getText());
            visit.setStatus(VisitStatusType.Skipped);
            visit.setEndDate(new Date());
            visit.setEndVerification(VerificationMethod.None.toString());
            RealmResults<Action> actions = visit.getActions().where()
                    .equalTo("Done", true)
                    .findAll();
            for (Action action : actions)
                action.setDone(false);
        });
    }

    /**
     * Only the exception id and text change; status, end date and actions stay as
     * saveVisitException left them.
     */
    public void updateVisitException(Visit visit, Parameter parameter) {
        mRealm.executeTransaction(realm -> {
            visit.setExceptionId(parameter.getId());
            visit.setExceptionReason(parameter.getText());
        });
    }

    /**
     * Parameters of type ACTIVITY_TYPE, sorted by text.
     */
    public List<Parameter> getChoosableActivities() {
        return getTesList("ACTIVITY_TYPE");
    }

    public void saveActivityType(Activity pa, String activityTypeId, String activityTypeText) {
        mRealm.executeTransaction(realm -> {
            pa.setName(activityTypeId);
            pa.setActivityType(activityTypeText);
        });
    }

    public void saveActivityStart(Activity pa, Date date) {
        mRealm.executeTransaction(realm -> pa.setStartDate(date));
    }

    public void saveActivityStop(Activity pa, Date date) {
        mRealm.executeTransaction(realm -> pa.setStopDate(date));
    }

    /**
     * Async results stay empty until loaded, so callers check isLoaded or wait for a change
     * listener before reading.
     */
    public RealmResults<Activity> getActivitiesWithStartDate() {
        return mRealm.where(Activity.class).isNotNull("StartDate").findAllAsync();
    }

    public void removeActivity(Activity pa) {
        mRealm.executeTransaction(realm -> {
            pa.deleteFromRealm();
        });
    }

    /**
     * clear then addAll in one transaction replaces the whole person list; an empty list leaves
     * the visit without persons.
     */
    public void saveVisitPersons(Visit visit, List<Person> personsInVisit) {
        mRealm.executeTransaction(realm -> {
            visit.getPersons().clear();
            visit.getPersons().addAll(personsInVisit);
        });
    }

    public Flowable<RealmResults<Message>> getMessages() {
        return mRealm.where(Message.class)
                .sort("SentDate", Sort.DESCENDING).findAllAsync()
                .asFlowable()
                .filter((Predicate<RealmResults>) RealmResults::isLoaded);
    }

    public void saveMessageRead(Message message, boolean read) {
        mRealm.executeTransaction(realm -> message.setRead(read));
    }

    public Message getMessage(String id) {
        return mRealm.where(Message.class).equalTo("id", id).findFirst();
    }

    /**
     * Opens its own action-data realm instance and closes it before returning; the result is
     * whether any stored action data exists for id.
     */
    public boolean hasStoredMessages(String id) {
        Realm realm = mRealmFactory.getActionDataRealm();
        boolean storedMessages = RealmActionPersister.getActionDataQuery(realm, id)
                .count() > 0;
        realm.close();
        return storedMessages;

    }

    /**
     * Stops at the first unread message instead of counting all of them.
     */
    public boolean hasUnreadMessages() {
        return mRealm.where(Message.class).equalTo("Read", false).findFirst() != null;
    }

    /**
     * All removals share one transaction, so if one throws, none of them is committed.
     */
    public void removeActionsFromVisit(Visit visit, List<Action> actionsToDelete) {
        mRealm.executeTransaction(realm -> {
            for (Action action : actionsToDelete) {
                removeAction(visit, action);
            }
        });
    }

    public void removeOneActionFromVisit(Visit visit, Action actionToRemove) {
        mRealm.executeTransaction(realm -> removeAction(visit, actionToRemove));
    }

    /**
     * The list entry is removed while the action is still valid, then the action row itself is
     * deleted; this must run inside a transaction.
     */
    private void removeAction(Visit visit, Action action) {
        visit.getActions().remove(action);
        action.deleteFromRealm();
    }

    public void setActionCount(Action action, int newCount) {
        mRealm.beginTransaction();
        action.setCount(newCount);
        mRealm.commitTransaction();
    }

    public void setActionTime(Action action, int newCount) {
        mRealm.beginTransaction();
        action.setTime(newCount);
        mRealm.commitTransaction();
    }

    public List<LockInfo> getLocksWithTBDN(Person person) {
        return person.getLocks().where().isNotNull("TBDN").findAll();
    }

    /**
     * Takes the first lock's recommended version as the version for its whole group; null when the
     * group has no locks.
     */
    private String getRecommendedFirmwareVersion(RealmQuery<LockInfo> query) {
        LockInfo foundLock = query.findFirst();
        return foundLock != null ? foundLock.getRecommendedFirmwareVersion() : null;
    }

    /**
     * True only when version is not null, at least one lock in the group has a different
     * InstalledFirmwareVersion, and the app realm has no FirmwareVersion row for it. Example:
     * version "2.1", one lock on "2.0", no row gives true, so hasRecommendedFirmwareForBt returns
     * false; a null version gives false here and true from both callers.
     */
    private boolean needsToDownloadFirmware(RealmQuery<LockInfo> query, String version) {
        if (version == null) {
            return false;
        }
        LockInfo foundLock = query
                .notEqualTo("InstalledFirmwareVersion", version)
                .findFirst();
        return foundLock != null && !firmwareFileExists(version);
    }

    /**
     * Looks in mAppRealm, so a firmware row stored once serves every session user.
     */
    private boolean firmwareFileExists(String recommendedVersion) {
        return mAppRealm.where(FirmwareVersion.class)
                .equalTo("Version", recommendedVersion)
                .findFirst() != null;
    }

    /**
     * Sets only this person's tag; removeRFIDTag clears the same tag from everyone else.
     */
    public void setRFIDTag(Person person, String tagId) {
        mRealm.beginTransaction();
        person.setRFID(tagId);
        mRealm.commitTransaction();
    }

    public void setSecondaryRFIDTag(Person person, String tagId) {
        mRealm.beginTransaction();
        person.setRFIDSecond(tagId);
        mRealm.commitTransaction();
    }

    /**
     * Both queries run before the write transaction starts. Matching persons have the tag
     * overwritten with an empty string, RFID on one set and RFIDSecond on the other, so someone
     * holding it in both fields is cleared in both.
     */
    public void removeRFIDTag(String personId, String tagId) {
        RealmResults<Person> rfidHolders = mRealm.where(Person.class)
                .notEqualTo("ID", personId)
                .equalTo("RFID", tagId, Case.INSENSITIVE).or()
                .equalTo("RFID", tagId + CARE_APP_RFID_SUFFIX, Case.INSENSITIVE)
                .findAll();
        RealmResults<Person> rfidSecondHolders = mRealm.where(Person.class)
                .notEqualTo("ID", personId)
                .equalTo("RFIDSecond", tagId, Case.INSENSITIVE).or()
                .equalTo("RFIDSecond", tagId + CARE_APP_RFID_SUFFIX, Case.INSENSITIVE)
                .findAll();
        mRealm.beginTransaction();
        for (Person p : rfidHolders) {
            p.setRFID("");
        }
        for (Person p : rfidSecondHolders) {
            p.setRFIDSecond("");
        }
        mRealm.commitTransaction();
    }

    /**
     * Returns the name of a person other than removeForPersonId who holds the tag in either field,
     * with or without CARE_APP_RFID_SUFFIX and in any case; otherwise null.
     */
    public String isRFIDToSomeOneElse(String removeForPersonId, String tag) {

        Person person = mRealm.where(Person.class).notEqualTo("ID", removeForPersonId)
                .equalTo("RFID", tag, Case.INSENSITIVE).or()
                .equalTo("RFID", tag + CARE_APP_RFID_SUFFIX, Case.INSENSITIVE).or()
                .equalTo("RFIDSecond", tag, Case.INSENSITIVE).or()
                .equalTo("RFIDSecond", tag + CARE_APP_RFID_SUFFIX, Case.INSENSITIVE)
                .findFirst();
        if (person != null) {
            return person.getName();
        }
        return null;
    }

    /**
     * Read from the app realm, shared across sessions; null when the version is unknown.
     */
    public FirmwareVersion getFirmwareVersion(String installedFirmwareVersion) {
        return mAppRealm.where(FirmwareVersion.class).equalTo("Version", installedFirmwareVersion).findFirst();
    }

    public FirmwareSignature getFirmwareSignature(String deviceAddress) {
        return mRealm.where(FirmwareSignature.class).equalTo("DeviceAddress", deviceAddress).findFirst();
    }

    /**
     * Closing first keeps an earlier app realm instance from staying open when this is called
     * again.
     */
    public void openAppRealm() {
        closeAppRealm();
        mAppRealm = mRealmFactory.getAppRealm();
    }

    /**
     * Persons of the current department with a lock whose department id is the current
     * department's, sorted by Name.
     */
    public RealmResults<Person> getPersonsWithLocks() {
        return mDepartment.getPersons().where()
                .equalTo("Locks.department.id", mDepartment.getId())
                .sort("Name", Sort.ASCENDING).findAll();
    }

    public RealmResults<Person> getPersonsWithLocks(boolean showLastNameFirst) {
        String[] sortField = showLastNameFirst ? new String[]{"LastName",
                "FirstName"} : new String[]{"FirstName"};
        Sort[] direction = showLastNameFirst ? new Sort[]{Sort.ASCENDING, Sort.ASCENDING} : new Sort[]{Sort.ASCENDING};
        return mDepartment.getPersons().where()
                .equalTo("Locks.department.id", mDepartment.getId())
                .sort(sortField, direction).findAll();
    }

    /**
     * The lookup runs before beginTransaction(). A new department is stored whole. An existing one
     * keeps its other fields; only its modules and roles are replaced and its name updated.
     */
    public void saveDepartment(Department department) {
        Department d = getDepartment(department.getId());
        mRealm.beginTransaction();
        if (d == null) {
            mRealm.copyToRealmOrUpdate(department);
        } else {
            d.getModules().clear();
            d.getModules().addAll(department.getModules());
            d.getRoles().clear();
            d.getRoles().addAll(department.getRoles());
            d.setName(department.getName());
        }
        mRealm.commitTransaction();
    }

    public List<Department> getDepartments() {
        return mRealm.where(Department.class).sort("name").findAll();
    }

    /**
     * The current department's live lock list, not a copy.
     */
    public List<LockInfo> getLocksForDepartment() {
        return mDepartment.getLocks();
    }

    /**
     * Departments whose persons list contains this person's ID; a person can appear in several.
     */
    public List<Department> getDepartmentsForPerson(Person person) {
        return mRealm.where(Department.class).equalTo("persons.ID", person.getID()).findAll();
    }

    /**
     * Ordered by workStart ascending.
     */
    public RealmResults<PersonnelInfo> getPersonnelInfo() {
        return mRealm.where(PersonnelInfo.class).sort("workStart").findAll();
    }

    public void setLockInstallationType(LockInfo lockInfo, int installationType) {
        mRealm.beginTransaction();
        lockInfo.setInstallationType(installationType);
        mRealm.commitTransaction();
    }

    /**
     * Both lookups run before the transaction; the relay's attachment, found by its AttachmentId
     * as a string, is deleted together with the relay in one commit, and a missing attachment is
     * skipped.
     */
    public void removeRelay(String personID) {
        PerformerRelay relay = getPerformerRelay(personID);
        Attachment attachment = getAttachment(String.valueOf(relay.getAttachmentId()));
        mRealm.beginTransaction();
        if (attachment != null) {
            attachment.deleteFromRealm();
        }
        relay.deleteFromRealm();
        mRealm.commitTransaction();
    }

    /**
     * Static and without its own transaction, so the caller passes a realm already in a write
     * transaction. Deletes every Activity with no StartDate, and every PersonnelActivity that
     * filterStartedActivities keeps, that is, those with no started Activity.
     */
    public static void removeUnstartedPersonnelActivities(Realm realm) {
        realm.where(Activity.class).isNull("StartDate").findAll().deleteAllFromRealm();
        filterStartedActivities(realm,
                realm.where(PersonnelActivity.class)).deleteAllFromRealm();
    }

    /**
     * distinct("priority") leaves one row per priority, sorted ascending;
     * createDefaultAlarmSignals seeds only when this is empty.
     */
    public List<AlarmSound> getAlarmSounds() {
        return mRealm.where(AlarmSound.class).distinct("priority").sort("priority").findAll();
    }

    public void saveAlarmSound(AlarmSound alarmSound, boolean soundState, boolean silentHours, boolean vibrationOn) {
        mRealm.beginTransaction();
        alarmSound.setSound(soundState);
        alarmSound.setSilentHoursEnabled(silentHours);
        alarmSound.setVibration(vibrationOn);
        mRealm.commitTransaction();
    }

    public void saveSilentHours(AlarmSound alarmSound, Date start, Date end) {
        mRealm.beginTransaction();
        alarmSound.setStartOff(start);
        alarmSound.setEndOff(end);
        mRealm.commitTransaction();
    }

    public void setAlarmVolume(AlarmSound alarmSound, int volume) {
        mRealm.beginTransaction();
        alarmSound.setVolume(volume);
        mRealm.commitTransaction();
    }

    /**
     * An exception marks the action not done and stores the parameter's id and text;
     * restoreActionFromException sets done back and clears both to empty strings.
     */
    public void setActionException(Action action, Parameter exception) {
        mRealm.beginTransaction();
        action.setDone(false);
        action.setExceptionID(exception.getId());
        action.setExceptionText(exception.getText());
        mRealm.commitTransaction();
    }

    public void restoreActionFromException(Action action) {
        mRealm.beginTransaction();
        action.setDone(true);
        action.setExceptionID("");
        action.setExceptionText("");
        mRealm.commitTransaction();
    }

    public void setActionManualSelection(Action action, boolean manual) {
        mRealm.beginTransaction();
        action.setManualSelection(manual);
        mRealm.commitTransaction();

    }

    public RealmResults<Note> getNotes(String personId) {
        return mRealm.where(Note.class).equalTo("personId", personId).sort("Time", Sort.DESCENDING).findAll();
    }

    public RealmResults<Message> getUnreadMessages() {
        return mRealm.where(Message.class).equalTo("Read", false).findAll();
    }

    public void setTimeChanged(Visit visit, boolean timeChanged) {
        mRealm.beginTransaction();
        visit.setTimeChanged(timeChanged);
        mRealm.commitTransaction();
    }

    public void saveLockDescription(LockInfo lockInfo, String description) {
        mRealm.beginTransaction();
        lockInfo.setDescription(description);
        mRealm.commitTransaction();
    }

    public List<SessionUser> getSessionUsers() {
        return mAppRealm.where(SessionUser.class).findAll();
    }

    /**
     * Returns null when no sound has this priority.
     */
    public AlarmSound getAlarmSound(int priority) {
        return mRealm.where(AlarmSound.class).equalTo("priority",  priority).findFirst();
    }

    public void saveAlarmSoundSignal(AlarmSound alarmSound, String soundName, String alarmSoundUri) {
        mRealm.beginTransaction();
        alarmSound.setSoundName(soundName);
        alarmSound.setUri(alarmSoundUri);
        mRealm.commitTransaction();
    }

    /**
     * Returns the first shift that is not done, whether started or not; getOngoingLssWorkShift()
     * also requires a start.
     */
    public LssWorkShift getUnstartedLssWorkShift() {
        return mRealm.where(LssWorkShift.class).equalTo("done", false).findFirst();
    }

    public LssWorkShift getOngoingLssWorkShift() {
        return mRealm.where(LssWorkShift.class).equalTo("done", false).isNotNull("start").findFirst();
    }

    /**
     * With a person id the start is not checked, only done and the person.
     */
    public LssWorkShift getOngoingLssWorkShift(String personId) {
        return mRealm.where(LssWorkShift.class).equalTo("person.ID", personId).equalTo("done", false).findFirst();
    }

    public LssWorkShift createNewLssWorkShift(String personId, String department) {
        mRealm.beginTransaction();
        LssWorkShift lssWorkShift = mRealm.copyToRealm(new LssWorkShift());
        lssWorkShift.setPerson(getPerson(personId));
        lssWorkShift.setDepartment(department);
        mRealm.commitTransaction();
        return lssWorkShift;
    }

    /**
     * The verification method is stored by its toString() name, as in saveLssWorkShiftStop.
     */
    public void saveLssWorkShiftStart(LssWorkShift lssWorkShift, Date start, VerificationMethod verificationMethod) {
        mRealm.beginTransaction();
        lssWorkShift.setStart(start);
        lssWorkShift.setStartVerification(verificationMethod.toString());
        mRealm.commitTransaction();
    }

    public void saveLssWorkShiftStop(LssWorkShift lssWorkShift, Date stop, VerificationMethod verificationMethod) {
        mRealm.beginTransaction();
        lssWorkShift.setStop(stop);
        lssWorkShift.setStopVerification(verificationMethod.toString());
        mRealm.commitTransaction();
    }

    public void saveLssWorkShiftDone(LssWorkShift lssWorkShift, boolean done) {
        mRealm.beginTransaction();
        lssWorkShift.setDone(done);
        mRealm.commitTransaction();
    }

    public LssWorkShift getLssWorkShift(String lssWorkShiftId) {
        return mRealm.where(LssWorkShift.class).equalTo("id", lssWorkShiftId).findFirst();
    }

    public String getRecommendedAceFirmwareVersion() {
        return getRecommendedFirmwareVersion(getAceLocksQuery());
    }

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
        return getBtLocksQuery().notEqualTo("InstalledFirmwareVersion", recommendedVersion).findAll();
    }

    /**
     * Reads from mAppRealm by identifier, so the setting follows the SessionUser rather than the
     * session realm; a SessionUser with this identifier must exist.
     */
    public boolean getIsAlarmMuted(String identifier) {
        SessionUser sessionUser = mAppRealm.where(SessionUser.class)
                .equalTo("identifier", identifier)
                .findFirst();

        return sessionUser.isAlarmVolumeMuted();
    }

    /**
     * Stores the inverse: enabling the alarm clears the muted flag, disabling sets it.
     */
    public void setAlarmEnabled(String identifier, boolean alarmEnable) {
        SessionUser sessionUser = mAppRealm.where(SessionUser.class)
                .equalTo("identifier", identifier)
                .findFirst();

        mAppRealm.beginTransaction();
        sessionUser.setAlarmVolumeMuted(!alarmEnable);
        mAppRealm.commitTransaction();
    }

    public void saveAlarmReasonName(final Alarm alarm, final String reasonName) {
        mRealm.executeTransaction(realm ->  alarm.setReasonName(reasonName));
    }

    /**
     * Returns the managed copy; later edits such as saveLssShiftFrom must use it, not the passed
     * object.
     */
    public LssShift addLssShift(LssWorkShift lssWorkShift, LssShift lssShift) {
        mRealm.beginTransaction();
        LssShift realmLssShift = mRealm.copyToRealm(lssShift);
        lssWorkShift.getShifts().add(realmLssShift);
        mRealm.commitTransaction();
        return realmLssShift;
    }

    /**
     * Same as the single form for a list, without returning the managed copies.
     */
    public void addLssShift(LssWorkShift lssWorkShift, List<LssShift> lssShiftList) {
        mRealm.beginTransaction();
        List<LssShift> realmShiftList = mRealm.copyToRealm(lssShiftList);
        lssWorkShift.getShifts().addAll(realmShiftList);
        mRealm.commitTransaction();
    }

    /**
     * Both type and id must match; null otherwise.
     */
    public Parameter getParameter(String type, String textId) {
        return mRealm.where(Parameter.class).equalTo("type", type).equalTo("id", textId).findFirst();
    }

    /**
     * One transaction updates type id, type text and the whole time range.
     */
    public void saveLssShift(LssShift lssShift, String lssShiftTypeId, String lssShiftTypeText, Date start, Date to) {
        mRealm.beginTransaction();
        lssShift.setTypeId(lssShiftTypeId);
        lssShift.setType(lssShiftTypeText);
        lssShift.setFrom(start);
        lssShift.setTo(to);
        mRealm.commitTransaction();
    }

    public void saveLssShiftTo(LssShift lssShift, Date to) {
        mRealm.beginTransaction();
        lssShift.setTo(to);
        mRealm.commitTransaction();
    }

    public void saveLssShiftFrom(LssShift realmShift, Date start) {
        mRealm.beginTransaction();
        realmShift.setFrom(start);
        mRealm.commitTransaction();
    }

    /**
     * isValid() guards a shift that is already deleted, so a second removal does nothing and
     * beginTransaction()/commitTransaction() still pair up.
     */
    public void removeLssShift(LssShift lssShift) {
        mRealm.beginTransaction();
        if(lssShift.isValid()) {
            lssShift.deleteFromRealm();
        }
        mRealm.commitTransaction();
    }

    public void setLssTimeChanged(LssWorkShift lssWorkShift, boolean timeChanged) {
        mRealm.beginTransaction();
        lssWorkShift.setTimeChanged(timeChanged);
        mRealm.commitTransaction();
    }

    public void removeLssWorkShift(LssWorkShift lssWorkShift) {
        mRealm.beginTransaction();
        lssWorkShift.deleteFromRealm();
        mRealm.commitTransaction();
    }

    /**
     * Finished shifts only, latest stop first.
     */
    public List<LssWorkShift> getLssShiftHistory() {
        return mRealm.where(LssWorkShift.class).equalTo("done", true).sort("stop", Sort.DESCENDING).findAll();
    }

    /**
     * Returns false when no department id is given; otherwise checks that department's inactives
     * list for the person.
     */
    public boolean checkIsInactive(String CurrentDepartmentId, Person currentPerson) {
        if (CurrentDepartmentId == null) {
            return false;
        }
        return getDepartment(CurrentDepartmentId).getInactives().contains(currentPerson);
    }

    /**
     * Live list of the current department's inactive persons.
     */
    public RealmList<Person> getInactives() {
        return mDepartment.getInactives();
    }

    public ColleagueInfo getColleagueInfo(String colleagueId) {
        return mRealm.where(ColleagueInfo.class).equalTo("PersonnelCode", colleagueId).findFirst();
    }

    /**
     * Async, filtered to loaded results; rows whose PersonnelCode equals the given value are left
     * out and the rest are ordered by PresenceTime, newest first.
     */
    public Flowable<RealmResults<ColleagueInfo>> getColleaguesInfo(String currentDepartment) {
        return mRealm.where(ColleagueInfo.class)
                .notEqualTo("PersonnelCode", currentDepartment)
                .sort("PresenceTime", Sort.DESCENDING).findAllAsync()
                .asFlowable().filter((Predicate<RealmResults>) RealmResults::isLoaded);
    }

    public RealmResults<ColleagueInfo> getColleaguesInfoList(String departmentId) {
        return mRealm.where(ColleagueInfo.class )
                .notEqualTo("PersonnelCode", departmentId)
                .findAll();
    }

    public RealmResults<AlarmLogEntry> getAlarmLogList() {
        return mRealm.where(AlarmLogEntry.class).sort("AlarmReceivedTime", Sort.DESCENDING).findAll();
    }

    /**
     * copyToRealm, not the OrUpdate form, so the presence is inserted as a new row.
     */
    public void savePresence(Presence presence) {
        mRealm.beginTransaction();
        mRealm.copyToRealm(presence);
        mRealm.commitTransaction();
    }

    public void updatePresenceState(Presence presence, int newState) {
        mRealm.beginTransaction();
        presence.setPresenceState(newState);
        mRealm.commitTransaction();
    }

    /**
     * Only rows with PresenceState 0, newest PresenceTime first; setPresenceStopState takes a row
     * out of this list by writing 1.
     */
    public RealmResults<Presence> getPresenceList() {
        return mRealm.where(Presence.class)
                .equalTo("PresenceState", 0)
                .sort("PresenceTime", Sort.DESCENDING).findAll();
    }

    /**
     * State 1, stop time, verification and reason are written together; getPresenceHistory lists
     * rows in state 1.
     */
    public void setPresenceStopState(Presence presence, Date stopTime, String stopVerification, String reason) {
        mRealm.beginTransaction();
        presence.setPresenceState(1);
        presence.setStopTime(stopTime);
        presence.setStopVerfication(stopVerification);
        presence.setReason(reason);
        mRealm.commitTransaction();
    }

    /**
     * Returns the first row in the given state, or null.
     */
    public Presence getPresence(int presenceState) {
        return mRealm.where(Presence.class).equalTo("PresenceState", presenceState).findFirst();
    }

    public Presence getPresenceById(String guid) {
        return mRealm.where(Presence.class).equalTo("mGuid", guid).findFirst();
    }

    public List<Presence> getPresenceHistory() {
        return mRealm.where(Presence.class).equalTo("PresenceState", 1).sort("PresenceTime", Sort.DESCENDING).findAll();
    }

    /**
     * The snapshot is taken from what copyFromRealm(visit) returns. It is later found again by the
     * visit's ID in isVisitUnchanged, restoreVisitFromBackup and removeBackupVisit.
     */
    public void backupVisit(Visit visit) {
        mRealm.beginTransaction();

        // The unmanaged copy separates the snapshot from the live visit, so later edits to visit
        // do not reach the backup.
        Visit unmanagedVisit = mRealm.copyFromRealm(visit);

        DetachedVisit detachedVisit = new DetachedVisit(unmanagedVisit);
        // The OrUpdate form replaces an earlier backup with the same primary key instead of adding
        // another.
        mRealm.copyToRealmOrUpdate(detachedVisit);

        mRealm.commitTransaction();
    }

    /**
     * Without a backup, commitTransaction() is still reached before returning, so
     * beginTransaction() is always paired. The backup is deleted after the restore, so each backup
     * restores only once.
     */
    public void restoreVisitFromBackup(Visit visit){
        mRealm.beginTransaction();

        DetachedVisit detachedVisit = getDetachedVisit(visit.getID());

        if (detachedVisit == null) {
            mRealm.commitTransaction();
            return;
        }

        // The stored backup is copied out first, so the new Visit is built from unmanaged values
        // before the backup row is deleted.
        DetachedVisit unmanagedDetachedVisit = mRealm.copyFromRealm(detachedVisit);

        Visit restoredVisit = new Visit(unmanagedDetachedVisit);
        // copyToRealmOrUpdate overwrites the live visit that has the same primary key.
        mRealm.copyToRealmOrUpdate(restoredVisit);
        detachedVisit.deleteFromRealm();
        mRealm.commitTransaction();
    }

    /**
     * When no backup exists, only an empty transaction is run.
     */
    public void removeBackupVisit(String id){
        mRealm.beginTransaction();
        DetachedVisit detachedVisit = getDetachedVisit(id);

        if (detachedVisit != null) {
            detachedVisit.deleteFromRealm();
        }
        mRealm.commitTransaction();
    }

    /**
     * Both dates are written together, including null values.
     */
    public void saveVisitTime(Visit visit, Date startDate, Date endDate) {
        mRealm.beginTransaction();
        visit.setStartDate(startDate);
        visit.setEndDate(endDate);
        mRealm.commitTransaction();
    }

    /**
     * Backups flagged SoftDeleted are ignored by getDetachedVisit.
     */
    private static RealmQuery<DetachedVisit> getDetachedVisitRealmQuery(Realm realm) {
        return realm.where(DetachedVisit.class).equalTo("SoftDeleted", false);
    }

    /**
     * Nearly every visit read here goes through this filter; getVisit's revive path queries Visit
     * directly so it can find soft-deleted rows.
     */
    private static RealmQuery<Visit> getVisitRealmQuery(Realm realm) {
        return realm.where(Visit.class).equalTo("SoftDeleted", false);
    }

    private DetachedVisit getDetachedVisit(String currentId) {
        return getDetachedVisitRealmQuery(mRealm).equalTo("ID", currentId).findFirst();
    }

    /**
     * Static, with no transaction of its own, so the realm passed must be in a write transaction.
     * First deletes planned visits that never started, with their actions; then deletes every
     * ScheduleVisit whose VisitID matches no started planned visit, with its next planned visit,
     * co-worker and scheduled services. Example: started planned V1, schedules for V1 and V2 leave
     * only V1's schedule. With no started planned visits the schedule query has no terms, so every
     * ScheduleVisit is deleted.
     */
    public static void removeUnstartedPlannedVisits(Realm realm) {
        RealmResults<Visit> visits = getVisitRealmQuery(realm).isNotNull("StartDate").equalTo("isPlanned", true).findAll();
        RealmResults<Visit> unstartedVisits = getVisitRealmQuery(realm).isNull("StartDate")
                .equalTo("isPlanned", true).findAll();
        for (Visit nvisit : unstartedVisits) {
            // Actions are deleted before the visit, whose actions list cannot be read once the
            // visit itself is deleted.
            nvisit.getActions().deleteAllFromRealm();
            nvisit.deleteFromRealm();
        }
        RealmQuery<ScheduleVisit> query = realm.where(ScheduleVisit.class);
        for (Visit nvisit : visits) {
            query.notEqualTo("VisitID", nvisit.getID());
        }
        RealmResults<ScheduleVisit> scheduleVisits = query.findAll();
        for (ScheduleVisit visit : scheduleVisits) {
            if(visit.getNextPlannedVisit()!= null) visit.getNextPlannedVisit().deleteFromRealm();
            if(visit.getCoWorker()!= null) visit.getCoWorker().deleteFromRealm();
            visit.getScheduledServiceList().deleteAllFromRealm();
            visit.deleteFromRealm();
        }
    }

    /**
     * Not approved, not attested, and status Done or PartiallyDone; hasVisitsToApprove only checks
     * the size.
     */
    private List<Visit> getVisitsToApprove() {
        return getVisitRealmQuery(mRealm)
                .equalTo("approved", false)
                .equalTo("attested", false)
                .beginGroup()
                .equalTo("status", VisitStatusType.Done.ordinal()).or()
                .equalTo("status", VisitStatusType.PartiallyDone.ordinal())
                .endGroup().findAll();
    }

    /**
     * Async results; Skipped counts here as well, unlike getVisitsToApprove.
     */
    public RealmResults<Visit> getDoneVisits() {
        return getVisitRealmQuery(mRealm)
                .beginGroup()
                .equalTo("status", VisitStatusType.Done.ordinal()).or()
                .equalTo("status", VisitStatusType.PartiallyDone.ordinal()).or()
                .equalTo("status", VisitStatusType.Skipped.ordinal()).endGroup().findAllAsync();
    }

    public boolean hasVisitsToApprove() {
        return getVisitsToApprove().size() > 0;
    }

    /**
     * The outer transaction is open when getVisit runs, so getVisit skips its own begin and
     * commit, and any visit it rebuilds from a schedule is committed together with the approvals.
     * Unknown ids are skipped.
     */
    public void approveVisits(List<String> visitsToApprove) {
        mRealm.beginTransaction();
        for (String visitID : visitsToApprove) {
            Visit visit = getVisit(visitID);
            if (visit != null) {
                visit.setApproved(true);
            }
        }
        mRealm.commitTransaction();
    }

    /**
     * Writes to mAppRealm and does nothing when it is closed. The feature is added to the enabled
     * set and removed from the disabled set in one transaction; addDisabledFeature does the
     * reverse.
     */
    public void addEnabledFeature(String personnelId, String featureName) {
        if (mAppRealm != null) {
            SessionUser sessionUser = getSessionUser(personnelId);
            mAppRealm.beginTransaction();
            StoredFeature feature = new StoredFeature(featureName);
            sessionUser.addEnabledFeature(feature);
            sessionUser.removeDisabledFeature(feature);
            mAppRealm.commitTransaction();
        }
    }

    public void addDisabledFeature(String personnelId, String featureName) {
        if (mAppRealm != null) {
            SessionUser sessionUser = getSessionUser(personnelId);
            mAppRealm.beginTransaction();
            StoredFeature feature = new StoredFeature(featureName);
            sessionUser.addDisabledFeature(feature);
            sessionUser.removeEnabledFeature(feature);
            mAppRealm.commitTransaction();
        }
    }

    /**
     * Returns null when no SessionUser has this personnelId.
     */
    public SessionUser getSessionUser(String personnelId) {
        return mAppRealm.where(SessionUser.class).equalTo("personnelId", personnelId).findFirst();
    }

    /**
     * Returns the managed copy; the passed object stays unmanaged, so later writes must go through
     * the returned one. Cannot be called inside another open transaction on mRealm.
     */
    public <T extends RealmObject> T copyToRealmOrUpdate(T object) {
        mRealm.beginTransaction();
        T returnValue = mRealm.copyToRealmOrUpdate(object);
        mRealm.commitTransaction();
        return returnValue;
    }

    public <T extends RealmObject> List<T> copyToRealmOrUpdate(Iterable<T> objectWithChildren) {
        mRealm.beginTransaction();
        List<T> returnValue = mRealm.copyToRealmOrUpdate(objectWithChildren);
        mRealm.commitTransaction();
        return returnValue;
    }

    /**
     * This goes through the factory's sessionTransaction rather than mRealm, with the same
     * copyToRealmOrUpdate call.
     */
    public <T extends RealmObject> void backgroundCopyToRealmOrUpdate(T object) {
        mRealmFactory.sessionTransaction(realm -> realm.copyToRealmOrUpdate(object));
    }

    /**
     * Same as the single-object form, for a collection, with nothing returned.
     */
    public <T extends RealmObject> void backgroundCopyToRealmOrUpdate(Iterable<T> objectWithChildren) {
        mRealmFactory.sessionTransaction(realm -> realm.copyToRealmOrUpdate(objectWithChildren));
    }

    /**
     * Static and without its own transaction. Every non-deleted visit whose status is anything but
     * Started is soft-deleted through softRemoveVisitNoTransaction.
     */
    public static void removeNotOngoingVisits(Realm realm) {
        for(Visit visit : getVisitRealmQuery(realm).notEqualTo("status", VisitStatusType.Started.ordinal()).findAll()){
            softRemoveVisitNoTransaction(visit);
        }
    }

    /**
     * Codes are tried in the order given, each trimmed, and the first code with a Monitored or
     * Assigned alarm that has TimePresence wins. Example: "A1, B2" returns an A1 alarm when one
     * exists, even if a B2 alarm has higher priority. Returns null when none match.
     */
    public Alarm findOngoingAlarmPresence(String alarmCodesString) {
        String[] alarmCodes = alarmCodesString.split(",");
        Alarm ongoingAlarm = null;
        for(String alarmCode : alarmCodes) {
            ongoingAlarm = getAlarmRealmQuery(new AlarmStatus[]{AlarmStatus.Monitored, AlarmStatus.Assigned})
                    .equalTo("Code", alarmCode.trim())
                    .isNotNull("TimePresence")
                    .findFirst();

            if(ongoingAlarm != null) {
                break;
            }
        }

        return ongoingAlarm;
    }

    /**
     * Here alarm order decides: Monitored or Assigned alarms are walked by Priority ascending,
     * newest TimeReceived first, and the first whose code is in the list is returned; TimePresence
     * is not checked.
     */
    public Alarm findOngoingAlarm(String alarmCodesString) {
        String[] alarmCodes = alarmCodesString.split(",");
        Alarm ongoingAlarm = null;

        RealmResults<Alarm> alarms = getAlarmRealmQuery(new AlarmStatus[]{AlarmStatus.Monitored, AlarmStatus.Assigned})
                .sort("Priority", Sort.ASCENDING, "TimeReceived", Sort.DESCENDING).findAll();

        for(Alarm alarm : alarms) {
            if(findAlarm(alarmCodes, alarm.getCode())) {
                ongoingAlarm = alarm;
                break;
            }
        }

        return ongoingAlarm;
    }

    /**
     * True when at least one Unhandled alarm exists.
     */
    public boolean hasIngoingAlarm() {
        return !getAlarmRealmQuery(new AlarmStatus[]{AlarmStatus.Unhandled}).findAll().isEmpty();
    }

    public boolean isOngoingAlarm(String alarmId) {

        Alarm alarm = getAlarmRealmQuery(new AlarmStatus[]{AlarmStatus.Monitored, AlarmStatus.Assigned})
                .equalTo("ID", alarmId)
                .findFirst();

        return alarm != null;
    }

    /**
     * Both sides are trimmed, so " 12" matches "12 "; the comparison is case-sensitive.
     */
    public static boolean findAlarm(String[] alarmCodes, String alarmCode) {
        for(String code : alarmCodes) {
            if(code.trim().equals(alarmCode.trim()))
                return true;
        }
        return false;
    }

    /**
     * Compares the visit with the snapshot stored by backupVisit for the same ID.
     */
    public boolean isVisitUnchanged(Visit currentVisit) {
        DetachedVisit backupVisit = getDetachedVisit(currentVisit.getID());
        return haveSameEditableInformation(backupVisit, currentVisit);

    }

    /**
     * Only start, end, name, actions and exception id are compared, returning at the first
     * difference; other fields may differ and the visit still counts as unchanged.
     */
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
     * Two nulls are equal and one null is not; otherwise equals() decides.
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
     * Different sizes fail at once. Both lists are sorted by ServiceID, so the same actions in
     * another order still compare equal, as with backup [S2, S1] and current [S1, S2].
     */
    private boolean actionsAreSame(RealmList<Action> backupActions, RealmList<Action> actions) {
        if (backupActions.size() != actions.size())
            return false;

        RealmResults<Action> sortedBackup = backupActions.sort("ServiceID");
        RealmResults<Action> sortedCurrent = actions.sort("ServiceID");

        for (int i=0; i < sortedCurrent.size(); i++) {
            if (!actionIsSame(sortedBackup.get(i), sortedCurrent.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares ServiceID, ExceptionID, time and count; the Done flag is not compared.
     */
    private boolean actionIsSame(Action action, Action other) {
        if(!nullSafeEquals(action.getServiceID(), other.getServiceID()))
            return false;

        if(!nullSafeEquals(action.getExceptionID(), other.getExceptionID()))
            return false;

        if(action.getTime() != other.getTime()) {
            return false;
        }

        if(action.getCount() != other.getCount())
            return false;

        return true;
    }

    /**
     * Counts Monitored or Assigned alarms that already have a TimePresence.
     */
    public long alarmWithPresenceCount() {
        RealmQuery<Alarm> query = getAlarmRealmQuery(new AlarmStatus[]{AlarmStatus.Monitored, AlarmStatus.Assigned});
        return query.isNotNull("TimePresence").count();
    }

    public void saveChatHistory(ChatMessage message) {
        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(message);
        mRealm.commitTransaction();
    }

    /**
     * Messages the given id either sent or received.
     */
    private RealmQuery<ChatMessage> getChatMessageRealmQuery(String workerToId) {
        return mRealm.where(ChatMessage.class)
                .equalTo("FromPersonnelId", workerToId).or()
                .equalTo("ToPersonnelId", workerToId);
    }

    public RealmResults<ChatMessage> getChatHistory(String whosChat) {
        return getChatMessageRealmQuery(whosChat).sort("Time").findAll();
    }

    /**
     * One transaction marks every message to or from personnelId as seen and resets that sender's
     * ChatMessageUnseen count to 0 when such a row exists.
     */
    public void seenAllFrom(String personnelId) {
        mRealm.beginTransaction();

        for(ChatMessage senderMessage : getChatMessageRealmQuery(personnelId).findAll()) {
            senderMessage.setSeen(true);
        }

        ChatMessageUnseen unreadCount = mRealm.where(ChatMessageUnseen.class)
                .equalTo("FromPersonnelId", personnelId)
                .findFirst();
        if (unreadCount !=null) unreadCount.setCount(0);
        mRealm.commitTransaction();

    }

    public RealmResults<ChatMessageUnseen> getUnSeenCount() {
        return mRealm.where(ChatMessageUnseen.class).findAll();
    }

    public ChatMessageUnseen getUnSeenCount(String personnelId) {
        return mRealm.where(ChatMessageUnseen.class).equalTo("FromPersonnelId", personnelId).findFirst();
    }

    /**
     * When the unseen lookup finds a SequenceNumber, the result is one less, so 42 gives 41.
     * Otherwise the value from the max("SequenceNumber") lookup is returned as is, for example 57.
     * When that lookup finds nothing, the result is -1.
     */
    public int getSeqNumberBetween(String currentPersonnelCode, String personnelId) {
        // Get first unread message

        Number firstSeqNumber = mRealm.where(ChatMessage.class)
                .equalTo("Seen", false).beginGroup()
                .equalTo("FromPersonnelId", currentPersonnelCode).or()
                .equalTo("ToPersonnelId", personnelId).endGroup()
                .min("SequenceNumber");

        if (firstSeqNumber != null) {
            return firstSeqNumber.intValue() - 1;

        } else {
            // Else get most recent seq number
            Number lastSeqNumber = getChatMessageRealmQuery(personnelId)
                    .max("SequenceNumber");

            return lastSeqNumber == null ? -1 : lastSeqNumber.intValue();
        }
    }

    /**
     * The OrUpdate form replaces an earlier forward with the same primary key.
     */
    public void storeAlarmForward(AlarmForward alarmForward) {
        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(alarmForward);
        mRealm.commitTransaction();
    }

    /**
     * Returns null when the alarm was not forwarded or the colleague is unknown.
     */
    public ColleagueInfo getForwardedAlarmColleague(String alarmId) {
        AlarmForward alarmForward = getForwardedAlarm(alarmId);
        if (alarmForward != null) {
            return getColleagueInfo(alarmForward.getColleagueId());
        }
        return null;
    }

    /**
     * Lookup and delete share one transaction; nothing is deleted when no forward exists.
     */
    public void removeForwardedAlarm(String alarmId) {
        mRealm.beginTransaction();
        AlarmForward alarmForward = getForwardedAlarm(alarmId);
        if (alarmForward != null) {
            alarmForward.deleteFromRealm();
        }
        mRealm.commitTransaction();
    }

    public AlarmForward getForwardedAlarm(String alarmId) {
        return getAlarmIdRealmQuery(alarmId).findFirst();
    }

    public RealmQuery<AlarmForward> getAlarmIdRealmQuery(String alarmId) {
        return mRealm.where(AlarmForward.class).equalTo("AlarmId", alarmId);
    }

    /**
     * An unscheduled visit is soft-deleted. A scheduled one is kept and reset to Planned with
     * start date and start verification cleared, while its end date and actions stay.
     */
    public void deleteOrUndoVisit(Visit visit) {
        mRealm.beginTransaction();
        if (visit.getScheduleVisit() == null) {
            visit.setSoftDeleted();
        }
        else {
            // Set startdate to null, verification to null and status to planned
            visit.setStartDate(null);
            visit.setStartVerification(null);
            visit.setStatus(VisitStatusType.Planned);
        }

        mRealm.commitTransaction();
    }

    /**
     * Every lock in the session realm, not only the current department's.
     */
    public RealmResults<LockInfo> getAllLocks() {
        return mRealm.where(LockInfo.class).findAll();
    }

    /**
     * Deletes every AlarmLogEntry in a single transaction.
     */
    public void clearAlarmLog() {
        mRealm.beginTransaction();
        mRealm.where(AlarmLogEntry.class).findAll().deleteAllFromRealm();
        mRealm.commitTransaction();
    }
}
