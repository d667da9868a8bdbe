/*
 * Stores one work period as a Realm object with start and stop dates, keyed by a long.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class PersonnelInfo extends RealmObject {
    private Date workStart;
    private Date workStop;
    /**
     * Although named startTime, this key is read and written only through getId and setId, and
     * nothing here copies workStart into it.
     */
    @PrimaryKey
    private long startTime;

    public void setWorkStart(Date workStart) {
        this.workStart = workStart;
    }

    public Date getWorkStop() {
        return workStop;
    }

    public void setWorkStop(Date workStop) {
        this.workStop = workStop;
    }

    public Date getWorkStart() {
        return workStart;
    }

    public void setId(long id) {
        this.startTime = id;
    }

    public long getId() {
        return startTime;
    }
}
