/*
 * Realm-persisted LSS work shift holding start and stop times with their verification strings, the
 * person, a list of LssShift entries, the department, and done and time-changed flags. Apart from
 * the constructor, which gives each new instance a random UUID id, every member is a plain getter
 * or setter, so callers fill the fields one by one and nothing checks that stop follows start.
 */
package se.dravavia.tesapp.data.realm;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;
import java.util.UUID;

import se.dravavia.tesapp.data.models.LssShift;
import se.dravavia.tesapp.data.models.Person;

/**
 * Class representing an LSS work shift entry.
 */
public class LssWorkShift extends RealmObject {

    /**
     * Not annotated as a primary key, so Realm does not enforce uniqueness, and setId replaces the
     * random value from the constructor.
     */
    private String id;

    /**
     * Start and stop stay null until set, and isDone() is independent of whether stop is set.
     */
    private Date start;
    private Person person;
    private boolean done;
    private Date stop;
    private String stopVerification;
    private String startVerification;
    /**
     * Null until setShifts is called; the constructor creates no list.
     */
    private RealmList<LssShift> shifts;

    private String department;
    private boolean timeChanged;

    /**
     * Gives a new entry an id without the caller having to supply one.
     */
    public LssWorkShift() {
        this.id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public Date getStop() {
        return stop;
    }

    public void setStop(Date stop) {
        this.stop = stop;
    }

    public String getStopVerification() {
        return stopVerification;
    }

    public void setStopVerification(String stopVerification) {
        this.stopVerification = stopVerification;
    }

    public String getStartVerification() {
        return startVerification;
    }

    public void setStartVerification(String startVerification) {
        this.startVerification = startVerification;
    }

    public RealmList<LssShift> getShifts() {
        return shifts;
    }

    public void setShifts(RealmList<LssShift> shifts) {
        this.shifts = shifts;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public boolean isTimeChanged() {
        return timeChanged;
    }

    public void setTimeChanged(boolean timeChanged) {
        this.timeChanged = timeChanged;
    }
}
