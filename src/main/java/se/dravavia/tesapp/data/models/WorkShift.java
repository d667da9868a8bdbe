/*
 * Realm-persisted pair of start and stop dates for a work shift, with plain accessors and the
 * no-argument constructor Realm needs to instantiate it.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;

import java.util.Date;

public class WorkShift extends RealmObject {

    private Date startDate;
    private Date stopDate;

    public WorkShift() {
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getStopDate() {
        return stopDate;
    }

    public void setStopDate(Date stopDate) {
        this.stopDate = stopDate;
    }
}
