package se.dravavia.tesapp.data;

import e.a.a_2;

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
    private final Realm mRealm;
    private final Date mDateLimit;

    /**
     * dateLimit is the single cutoff that every date-based query below compares against.
     */
    public DataCleaner(Realm mRealm, Date dateLimit) {
        this.mRealm = mRealm;
        this.mDateLimit = dateLimit;
    }

    /**
     * All removals run between mRealm.c() and mRealm.d(); new steps belong inside that pair.
     */
    public void performCleanup() {
        mRealm.c();
        removeVisits();
        removeActivities();
        removeLockHistory();
        removeAlarms();
        removeLssWorkShiftHistory();
        // Runs after the visit, lock history, alarm and LSS shift removals because its query
        // checks those same person fields; reordering changes which persons are removed.
        removePersons();
        // Follows removePersons, so persons deleted there no longer appear in a lock's person
        // list.
        removeLocks();
        removePresences();

        mRealm.b(WorkShift.class)
            .b("startDate", mDateLimit)
            .a("stopDate", new Date(0))
            .f()//Get all
            .c();//Remove

        removeFlexibleData();

        // Chat messages and the types in removeFlexibleData are queried with no date condition.
        mRealm.b(ChatMessage.class)
                .f()
                .c();

        mRealm.b(ChatMessageUnseen.class)
                .f()
                .c();

        mRealm.d();
    }

    private void removeLocks() {
        for (LockInfo info: mRealm.b(LockInfo.class).f()) {
            // Every lock is deleted; its TBDN goes too only when the lock's person list is empty.
            if (info.getPersons().size() == 0 && info.getTBDN() != null) {
                info.getTBDN().deleteFromRealm();
            }
            info.deleteFromRealm();
        }
    }

    private <T extends RealmObject> boolean hasPerson(Class<T> clazz, Person person) {
        return mRealm.b(clazz).a("person.ID", person.getID()).e() != 0L;
    }

    private void removePersons() {
        mRealm.b(Person.class)
            .e("scheduleVisits")
            .e("lockHistories")
            .e("alarms")
            .e("lssWorkShifts")
            .e("visits")
            .f()
            .c();

        RealmResults removed = mRealm.b(ServiceId.class).e("persons").f();
        a_2.b("Found "+removed.size()+" serviceIds to remove");
        removed.c();

        removed = mRealm.b(Relative.class).e("persons").f();
        a_2.b("Found "+removed.size()+" relatives to remove");
        removed.c();

        removed = mRealm.b(LssPlannedShift.class).e("persons").f();
        a_2.b("Found "+removed.size()+" shifts to remove");
        removed.c();
    }

    private void removeAlarms() {
        mRealm.b(Alarm.class)
                .b("TimeReceived", mDateLimit)//Remove old
                .f()//Get filtered alarms
                .c();//Remove

        mRealm.b(Alarm.class)
                .b("Status", AlarmStatus.Completed.toString())
                .b("Status", AlarmStatus.Monitored.toString())
                .b("Status", AlarmStatus.Assigned.toString())
                .f()//Get filtered alarms
                .c();//Remove
    }

    private void removeLockHistory() {
        mRealm.b(LockHistory.class).b("Date", mDateLimit).f().c();
    }

    private void removeActivities() {
        mRealm.b(Activity.class).b("StartDate", mDateLimit).f().c();

        mRealm.b(PersonnelActivity.class).b("StartDateTime", mDateLimit).f().c();
        // Remove personnel activities that haven't been Started
        DataManager.removeUnstartedPersonnelActivities(mRealm);
    }

    private void removeVisits() {
        RealmResults<Visit> visits = mRealm.b(Visit.class)
                .b("StartDate", mDateLimit)
                .a("Done", Boolean.TRUE)
                .c()
                .a("StartDate")
                .a("isPlanned", Boolean.FALSE)
                .c()
                .a("SoftDeleted", Boolean.TRUE)
                .f();

        for (Visit v : visits) {
            // The actions are handled before deleteFromRealm, since a deleted Realm object's
            // fields can no longer be read.
            v.getActions().f();
            v.deleteFromRealm();
        }

        // Remove planned visits that haven't been Started
        DataManager.removeUnstartedPlannedVisits(mRealm);
    }

    private void removeFlexibleData() {
        // These types are handled with no date limit, so none of their data is kept by age.
        mRealm.c(Department.class);
        mRealm.c(FirmwareSignature.class);
        mRealm.c(Attachment.class);
        mRealm.c(Message.class);
        mRealm.c(Note.class);
        mRealm.c(Parameter.class);
        mRealm.c(PerformerRelay.class);
        mRealm.c(PersonnelInfo.class);
        mRealm.c(Service.class);
        mRealm.c(RealmModule.class);
        mRealm.c(RealmRole.class);
        mRealm.c(ColleagueInfo.class);
        mRealm.c(AlarmLogEntry.class);
    }

    private void removeLssWorkShiftHistory() {
        RealmResults<LssWorkShift> shifts = mRealm.b(LssWorkShift.class)
                .a("done", Boolean.TRUE)
                .b("stop", mDateLimit)
                .f();

        for (LssWorkShift ws : shifts) {
            // The shifts are handled before deleteFromRealm, since a deleted Realm object's fields
            // can no longer be read.
            ws.getShifts().f();
            ws.deleteFromRealm();
        }
    }

    private void removePresences() {
        mRealm.b(Presence.class).b("StopPresenceTime", mDateLimit).f().c();
    }
}
