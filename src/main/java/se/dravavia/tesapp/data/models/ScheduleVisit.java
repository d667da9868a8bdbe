/*
 * Realm model for one planned visit, tying it to a Person, optional next-visit and co-worker info,
 * a department and an ordered list of ScheduledService entries. The status is stored as an int
 * ordinal and converted to and from VisitStatusType only in its accessors, so the enum's constant
 * order is part of the stored data.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitStatusType;

/**
 * Scheduled visit is a visit that has Visit ID and start time. It can have zero or more services.
 */
public class ScheduleVisit extends RealmObject {

    /**
     * Visits are unique by VisitID; Realm either rejects or overwrites a second object with the
     * same key, depending on how it is inserted.
     */
    @PrimaryKey

    private String VisitID;
    private String VisitName;
    private String Description;
    private Date StartDateTime;
    private int Duration;
    private String TravelMode;
    private String Note;
    private NextPlannedVisitInfo NextPlannedVisit;
    private CoWorkerInfo CoWorker;
    /**
     * Plain link to a Person object, not a backlink, so it must be set explicitly.
     */
    private Person person;
    private String departmentId;
    private boolean inactive;
    /**
     * Ordinal of a VisitStatusType; it defaults to 0, so a visit whose status was never set reads
     * back as the enum's first constant.
     */
    private int status;
    /**
     * The setter replaces the whole list reference rather than merging entries into it.
     */
    private RealmList<ScheduledService> scheduledServiceList;

    public ScheduleVisit() {
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public String getVisitName() {
        return VisitName;
    }

    public void setVisitName(String visitName) {
        VisitName = visitName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public Date getStartDateTime() {
        return StartDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        StartDateTime = startDateTime;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public String getVisitID() {
        return VisitID;
    }

    public void setVisitID(String visitID) {
        VisitID = visitID;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getTravelMode() {
        return TravelMode;
    }

    public void setTravelMode(String travelMode) {
        TravelMode = travelMode;
    }

    public NextPlannedVisitInfo getNextPlannedVisit() {
        return NextPlannedVisit;
    }

    public void setNextPlannedVisit(NextPlannedVisitInfo nextPlannedVisit) {
        NextPlannedVisit = nextPlannedVisit;
    }

    public CoWorkerInfo getCoWorker() {
        return CoWorker;
    }

    public void setCoWorker(CoWorkerInfo coWorker) {
        CoWorker = coWorker;
    }

    public RealmList<ScheduledService> getScheduledServiceList() {
        return scheduledServiceList;
    }

    public void setScheduledServiceList(RealmList<ScheduledService> scheduledServiceList) {
        this.scheduledServiceList = scheduledServiceList;
    }

    /**
     * @param departmentId the department this visit belongs to.
     */
    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
    }

    public boolean isInactive() {
        return inactive;
    }

    /**
     * Indexes the enum's values by the stored ordinal, so a stored 2 gives the third constant; a
     * value outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    public VisitStatusType getStatus() {
        return VisitStatusType.values()[status];
    }

    public void setStatus(VisitStatusType status) {
        // Only the ordinal is kept, so reordering or inserting VisitStatusType constants changes
        // how already stored visits read back; a null status throws NullPointerException.
        this.status = status.ordinal();
    }
}
