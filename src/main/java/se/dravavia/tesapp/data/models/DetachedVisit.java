/*
 * Realm-persisted form of a visit, keyed by a string ID, built either empty with a fresh random
 * UUID or from a Visit by reading each of its getters. The visit status is kept as an int ordinal
 * and turned back into a VisitStatusType on read. Soft deletion is a flag that can only be
 * switched on. Two static helpers treat a visit as started or stopped purely by whether its start
 * or end date is set.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitStatusType;

public class DetachedVisit extends RealmObject {
    /**
     * Either a random UUID from the no-arg constructor or the ID of the Visit it was built from,
     * so a copy shares its source's key.
     */
    @PrimaryKey
    private String ID;
    private Date StartDate;
    private Date EndDate;
    private String Name;
    private RealmList<Action> Actions;
    private boolean Done;
    private String ExceptionId;
    private boolean GroupedVisit;
    private boolean SoftDeleted;
    private ScheduleVisit scheduleVisit;
    private RealmList<Person> Persons;
    private boolean isPlanned;

    private boolean timeChanged;
    private String exceptionReason;
    private String department;
    private boolean approved;
    private String startVerification;
    private String endVerification;
    // Ordinal of VisitStatusType
    private int status;
    private boolean attested;

    /**
     * Realm needs a public no-arg constructor; the random UUID gives each object made this way its
     * own key, while the other fields keep their Java defaults (null, false or 0).
     */
    public DetachedVisit() {
        SoftDeleted = false;
        ID = UUID.randomUUID().toString();
    }

    /**
     * Reads each value from the given Visit; list and object fields take whatever references the
     * Visit's getters return. A null visit, or a Visit whose getStatus() returns null, throws
     * NullPointerException.
     */
    public DetachedVisit(Visit visit) {
        SoftDeleted = false;
        SoftDeleted = visit.isSoftDeleted();
        StartDate = visit.getStartDate();
        ID = visit.getID();
        Persons = visit.getPersons();
        Name = visit.getName();
        EndDate = visit.getEndDate();
        Actions = visit.getActions();
        Done = visit.isDone();
        ExceptionId = visit.getExceptionId();
        scheduleVisit = visit.getScheduleVisit();
        GroupedVisit = visit.isGroupedVisit();
        isPlanned = visit.isPlanned();
        timeChanged = visit.isTimeChanged();
        exceptionReason = visit.getExceptionReason();
        department = visit.getDepartment();
        startVerification = visit.getStartVerification();
        endVerification = visit.getEndVerification();
        // Stores the position of the status within VisitStatusType, so reordering or inserting
        // enum constants changes what already stored values mean when read back.
        status = visit.getStatus().ordinal();
        approved = visit.isApproved();
        attested = visit.isAttested();
    }

    public Date getStartDate() {
        return StartDate;
    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public Date getEndDate() {
        return EndDate;
    }

    public RealmList<Action> getActions() {
        return Actions;
    }

    public boolean isDone() {
        return Done;
    }

    public String getExceptionId() {
        return ExceptionId;
    }

    /**
     * Stopped means only that EndDate is non-null; the start date is not looked at.
     */
    public static boolean isVisitStopped(DetachedVisit visit) {
        return (visit.getEndDate() != null);
    }

    public static boolean isVisitStarted(DetachedVisit visit) {
        return (visit.getStartDate() != null);
    }

    public ScheduleVisit getScheduleVisit() {
        return scheduleVisit;
    }

    public boolean isPlanned() {
        return isPlanned;
    }

    public boolean isGroupedVisit() {
        return GroupedVisit;
    }

    public void setGroupedVisit(boolean isGroup) {
        GroupedVisit = isGroup;
    }

    public RealmList<Person> getPersons() {
        return Persons;
    }

    public void setPersons(RealmList<Person> persons) {
        this.Persons = persons;
    }

    public void setIsPlanned(boolean isPlanned) {
        this.isPlanned = isPlanned;
    }

    public void setTimeChanged(boolean timeChanged) {
        this.timeChanged = timeChanged;
    }

    public boolean isTimeChanged() {
        return timeChanged;
    }

    public void setExceptionReason(String exceptionReason) {
        this.exceptionReason = exceptionReason;
    }

    public String getExceptionReason() {
        return exceptionReason;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDepartment() {
        return department;
    }

    public void setStartVerification(String startVerification) {
        this.startVerification = startVerification;
    }

    public String getStartVerification() {
        return startVerification;
    }

    public void setEndVerification(String endVerification) {
        this.endVerification = endVerification;
    }

    public String getEndVerification() {
        return endVerification;
    }

    /**
     * Looks the stored ordinal up in values(): a stored 2 yields the third constant. An object
     * made with the no-arg constructor holds 0 and so reports the first constant; a value outside
     * the enum's range throws ArrayIndexOutOfBoundsException.
     */
    public VisitStatusType getStatus() {
        return VisitStatusType.values()[status];
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isAttested() {
        return attested;
    }

    public boolean isSoftDeleted() {
        return SoftDeleted;
    }

    /**
     * One-way: no method here clears the flag again.
     */
    public void setSoftDeleted() {
        SoftDeleted = true;
    }
}
