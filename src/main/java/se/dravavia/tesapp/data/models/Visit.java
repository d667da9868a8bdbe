/*
 * Realm-persisted record of one visit: the people and actions involved, start and end times with
 * their verification strings, department, and flags for done, planned, grouped, time changed,
 * approved, attested and soft deleted. An instance can be made blank with a random UUID key, from
 * a given key, copied field by field from a DetachedVisit, or seeded from a ScheduleVisit as a
 * planned visit for one person. Started and stopped states come from whether the dates are set,
 * and the status is kept as an enum ordinal and turned back into a VisitStatusType on read.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitStatusType;

public class Visit extends RealmObject {

    /**
     * Marks ID as the Realm primary key, and every constructor assigns it so no instance starts
     * without one.
     */
    @PrimaryKey

    private String ID;
    private RealmList<Person> Persons;
    private Date StartDate;
    private Date EndDate;
    private RealmList<Action> Actions;
    private String Name;
    private boolean Done;
    private String ExceptionId;
    private boolean SoftDeleted;
    private boolean GroupedVisit;
    private ScheduleVisit scheduleVisit;

    private boolean isPlanned;
    private boolean timeChanged;
    private String exceptionReason;
    private String startVerification;
    private String endVerification;
    private String department;

    /**
     * Holds VisitStatusType.ordinal(), so reordering or inserting enum constants changes what
     * stored values mean; the default 0 reads back as the first constant.
     */
    private int status;
    private boolean approved;
    private boolean attested;

    /**
     * Each blank visit gets a fresh random UUID string as its key.
     */
    public Visit() {
        this(UUID.randomUUID().toString());
    }

    /**
     * Only the key and SoftDeleted are set here; lists, dates and strings stay null and status
     * stays 0 until set.
     */
    public Visit(String ID) {
        this.SoftDeleted = false;
        this.ID = ID;
    }

    /**
     * Lists and referenced objects are assigned directly rather than copied, and visit.getStatus()
     * must not be null or the ordinal() call throws NullPointerException.
     */
    public Visit(DetachedVisit visit) {
        this.SoftDeleted = visit.isSoftDeleted();
        this.StartDate = visit.getStartDate();
        this.ID = visit.getID();
        this.Persons = visit.getPersons();
        this.Name = visit.getName();
        this.EndDate = visit.getEndDate();
        this.Actions = visit.getActions();
        this.Done = visit.isDone();
        this.ExceptionId = visit.getExceptionId();
        this.scheduleVisit = visit.getScheduleVisit();
        this.GroupedVisit = visit.isGroupedVisit();
        this.isPlanned = visit.isPlanned();
        this.timeChanged = visit.isTimeChanged();
        this.exceptionReason = visit.getExceptionReason();
        this.department = visit.getDepartment();
        this.startVerification = visit.getStartVerification();
        this.endVerification = visit.getEndVerification();
        this.status = visit.getStatus().ordinal();
        this.approved = visit.isApproved();
        this.attested = visit.isAttested();
    }

    /**
     * Seeds a planned visit keyed by the schedule's visit ID with a one-person list; dates stay
     * null, so isVisitStarted() and isVisitStopped() are both false until times are recorded.
     */
    public Visit(ScheduleVisit scheduleVisit) {
        this(scheduleVisit.getVisitID());
        Persons = new RealmList<>();
        Persons.add(scheduleVisit.getPerson());
        this.Name = scheduleVisit.getVisitName();
        this.scheduleVisit = scheduleVisit;
        this.isPlanned = true;

    }

    public void setStartDate(Date date) {
        this.StartDate = date;
    }

    public Date getStartDate() {
        return this.StartDate;
    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }
    public void setName(String name) {
        this.Name = name;
    }

    public void setEndDate(Date date) {
        this.EndDate = date;
    }

    public Date getEndDate() {
        return this.EndDate;
    }

    public RealmList<Action> getActions() {
        return this.Actions;
    }

    public void setActions(RealmList<Action> actions) {
        this.Actions = actions;
    }

    public boolean isDone() {
        return Done;
    }

    public void setDone(boolean Done) {
        this.Done = Done;
    }

    public String getExceptionId() {
        return ExceptionId;
    }

    public void setExceptionId(String exceptionId) {
        this.ExceptionId = exceptionId;
    }

    /**
     * Depends only on EndDate, not on the Done flag or the status.
     */
    public boolean isVisitStopped() {
        return getEndDate() != null;
    }

    public boolean isVisitStarted() {
        return getStartDate() != null;
    }

    public ScheduleVisit getScheduleVisit() {
        return scheduleVisit;
    }

    public void setScheduleVisit(ScheduleVisit scheduleVisit) {
        this.scheduleVisit = scheduleVisit;
    }

    public boolean isGroupedVisit() {
        return GroupedVisit;
    }

    public void setGroupedVisit(boolean multiple_care_receivers) {
        this.GroupedVisit = multiple_care_receivers;
    }

    public RealmList<Person> getPersons() {
        return Persons;
    }
    /**
     * Needs a non-null, non-empty Persons list; visits made by Visit(String) have a null list
     * until setPersons is called.
     */
    public Person getFirstPerson() {
        return Persons.first();
    }
    public void setPersons(RealmList<Person> persons) {
        this.Persons = persons;
    }

    public boolean isPlanned() {
        return isPlanned;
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
        return this.department;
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
     * Indexes the enum by the stored ordinal, for example 0 returns the first constant; a stored
     * value outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    public VisitStatusType getStatus() {
        return VisitStatusType.values()[status];
    }

    public void setStatus(VisitStatusType status) {
        this.status = status.ordinal();
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isAttested() {
        return attested;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setAttested(boolean attested) {
        this.attested = attested;
    }

    /**
     * Only flips the flag; the object stays in the Realm, and undoSoftDeleted reverses it.
     */
    public void setSoftDeleted() {
        this.SoftDeleted = true;
    }

    public void undoSoftDeleted() {
        this.SoftDeleted = false;
    }

    public boolean isSoftDeleted() {
        return this.SoftDeleted;
    }
}
