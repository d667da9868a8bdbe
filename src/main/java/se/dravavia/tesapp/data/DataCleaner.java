/*
 * Deletes stale and disposable records from a Realm inside one write transaction: rows dated
 * before a cutoff, alarms outside three statuses, persons left with no links and their dependents,
 * every lock, and whole tables of reference and chat data. performCleanup runs the steps in a
 * fixed order. The dated removals come before removePersons because a person is kept while any of
 * its five lists still holds an entry.
 */
package se.dravavia.tesapp.data;

import timber.log.Timber;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.Date;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.tesapp.data.models.Activity;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.data.models.AlarmLogEntry;
import se.dravavia.tesapp.data.models.Attachment;
import se.dravavia.tesapp.data.models.ChatMessage;
import se.dravavia.tesapp.data.models.ChatMessageUnseen;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.data.models.FirmwareSignature;
import se.dravavia.tesapp.data.models.LockHistory;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.LssPlannedShift;
import se.dravavia.tesapp.data.models.Message;
import se.dravavia.tesapp.data.models.Note;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.data.models.PerformerRelay;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.PersonnelActivity;
import se.dravavia.tesapp.data.models.PersonnelInfo;
import se.dravavia.tesapp.data.models.Presence;
import se.dravavia.tesapp.data.models.RealmModule;
import se.dravavia.tesapp.data.models.RealmRole;
import se.dravavia.tesapp.data.models.Relative;
import se.dravavia.tesapp.data.models.Service;
import se.dravavia.tesapp.data.models.ServiceId;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.data.models.WorkShift;
import se.dravavia.tesapp.data.realm.LssWorkShift;

public class DataCleaner {
    /**
     * Owned by the caller: the cleaner begins and commits a transaction on it but never closes it.
     */
    private final Realm mRealm;
    /**
     * Exclusive cutoff: the date filters use lessThan, so a record dated exactly at the limit is
     * kept.
     */
    private final Date mDateLimit;

    public DataCleaner(Realm mRealm, Date dateLimit) {
        this.mRealm = mRealm;
        this.mDateLimit = dateLimit;
    }

    /**
     * All removals run between mRealm.beginTransaction() and mRealm.commitTransaction(); new steps
     * belong inside that pair.
     */
    public void performCleanup() {
        mRealm.beginTransaction();
        removeVisits();
        removeActivities();
        removeLockHistory();
        removeAlarms();
        removeLssWorkShiftHistory();
        removePersons();
        removeLocks();
        removePresences();

        // Deletes shifts that started before the cutoff and whose stopDate is later than new
        // Date(0), the epoch start; a shift with a stopDate at or before the epoch is kept
        // whatever its start.
        mRealm.where(WorkShift.class)
            .lessThan("startDate", mDateLimit)
            .greaterThan("stopDate", new Date(0))
            .findAll()//Get all
            .deleteAllFromRealm();//Remove

        removeFlexibleData();

        // Chat messages and their unseen markers are cleared entirely, with no date filter.
        mRealm.where(ChatMessage.class)
                .findAll()
                .deleteAllFromRealm();

        mRealm.where(ChatMessageUnseen.class)
                .findAll()
                .deleteAllFromRealm();

        mRealm.commitTransaction();
    }

    private void removeLocks() {
        // Every LockInfo is deleted; its TBDN object goes with it only when a TBDN is set and the
        // lock's persons list is empty.
        for (LockInfo info: mRealm.where(LockInfo.class).findAll()) {
            if (info.getPersons().size() == 0 && info.getTBDN() != null) {
                info.getTBDN().deleteFromRealm();
            }
            info.deleteFromRealm();
        }
    }

    /**
     * True when at least one object of the given class links a person whose ID equals the given
     * person's ID.
     */
    private <T extends RealmObject> boolean hasPerson(Class<T> clazz, Person person) {
        return mRealm.where(clazz).equalTo("person.ID", person.getID()).count() != 0L;
    }

    private void removePersons() {
        // A person is deleted only if all five lists are empty; the earlier steps have already
        // deleted old visits, lock histories, alarms and LSS work shifts, and Realm drops deleted
        // objects from lists, which empties those lists for many persons.
        mRealm.where(Person.class)
            .isEmpty("scheduleVisits")
            .isEmpty("lockHistories")
            .isEmpty("alarms")
            .isEmpty("lssWorkShifts")
            .isEmpty("visits")
            .findAll()
            .deleteAllFromRealm();

        // Runs after persons are deleted, so service IDs, relatives and planned shifts whose
        // persons list has become empty are removed as well.
        RealmResults removed = mRealm.where(ServiceId.class).isEmpty("persons").findAll();
        Timber.d("Found "+removed.size()+" serviceIds to remove");
        removed.deleteAllFromRealm();

        removed = mRealm.where(Relative.class).isEmpty("persons").findAll();
        Timber.d("Found "+removed.size()+" relatives to remove");
        removed.deleteAllFromRealm();

        removed = mRealm.where(LssPlannedShift.class).isEmpty("persons").findAll();
        Timber.d("Found "+removed.size()+" shifts to remove");
        removed.deleteAllFromRealm();
    }

    private void removeAlarms() {
        // First pass: any alarm received before the cutoff, whatever its status.
        mRealm.where(Alarm.class)
                .lessThan("TimeReceived", mDateLimit)//Remove old
                .findAll()//Get filtered alarms
                .deleteAllFromRealm();//Remove

        // Second pass: any remaining alarm whose Status is none of Completed, Monitored or
        // Assigned, whatever its age; an Assigned alarm received after the cutoff survives both
        // passes.
        mRealm.where(Alarm.class)
                .notEqualTo("Status", AlarmStatus.Completed.toString())
                .notEqualTo("Status", AlarmStatus.Monitored.toString())
                .notEqualTo("Status", AlarmStatus.Assigned.toString())
                .findAll()//Get filtered alarms
                .deleteAllFromRealm();//Remove
    }

    private void removeLockHistory() {
        mRealm.where(LockHistory.class).lessThan("Date", mDateLimit).findAll().deleteAllFromRealm();
    }

    private void removeActivities() {
        mRealm.where(Activity.class).lessThan("StartDate", mDateLimit).findAll().deleteAllFromRealm();

        mRealm.where(PersonnelActivity.class).lessThan("StartDateTime", mDateLimit).findAll().deleteAllFromRealm();
        // Remove personnel activities that haven't been Started
        DataManager.removeUnstartedPersonnelActivities(mRealm);
    }

    private void removeVisits() {
        // The three condition sets joined by or() select finished visits that started before the
        // cutoff, visits with no StartDate that are not planned, and soft-deleted visits.
        RealmResults<Visit> visits = mRealm.where(Visit.class)
                .lessThan("StartDate", mDateLimit)
                .equalTo("Done", Boolean.TRUE)
                .or()
                .isNull("StartDate")
                .equalTo("isPlanned", Boolean.FALSE)
                .or()
                .equalTo("SoftDeleted", Boolean.TRUE)
                .findAll();

        // Actions are deleted before their visit because Realm does not cascade deletes; removing
        // only the visit would leave its actions behind.
        for (Visit v : visits) {
            v.getActions().deleteAllFromRealm();
            v.deleteFromRealm();
        }

        // Remove planned visits that haven't been Started
        DataManager.removeUnstartedPlannedVisits(mRealm);
    }

    private void removeFlexibleData() {
        mRealm.delete(Department.class);
        mRealm.delete(FirmwareSignature.class);
        mRealm.delete(Attachment.class);
        mRealm.delete(Message.class);
        mRealm.delete(Note.class);
        mRealm.delete(Parameter.class);
        mRealm.delete(PerformerRelay.class);
        mRealm.delete(PersonnelInfo.class);
        mRealm.delete(Service.class);
        mRealm.delete(RealmModule.class);
        mRealm.delete(RealmRole.class);
        mRealm.delete(ColleagueInfo.class);
        mRealm.delete(AlarmLogEntry.class);
    }

    private void removeLssWorkShiftHistory() {
        // Finished LSS work shifts that stopped before the cutoff; their child shifts are deleted
        // first, for the same non-cascading reason as visits.
        RealmResults<LssWorkShift> shifts = mRealm.where(LssWorkShift.class)
                .equalTo("done", Boolean.TRUE)
                .lessThan("stop", mDateLimit)
                .findAll();

        for (LssWorkShift ws : shifts) {
            ws.getShifts().deleteAllFromRealm();
            ws.deleteFromRealm();
        }
    }

    private void removePresences() {
        mRealm.where(Presence.class).lessThan("StopPresenceTime", mDateLimit).findAll().deleteAllFromRealm();
    }
}
