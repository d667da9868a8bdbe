package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;

import java.util.Date;

/**
 * A planned shift from a person's LSS schedule. Type holds the work type id.
 */
public class LssPlannedShift extends RealmObject {

    private Date From;
    private Date To;
    private String Type;

    @LinkingObjects("LssSchedule")
    private final RealmResults<Person> persons = null;

    public LssPlannedShift() {

    }

    public Date getFrom() {
        return From;
    }

    public void setFrom(Date from) {
        From = from;
    }

    public Date getTo() {
        return To;
    }

    public void setTo(Date to) {
        To = to;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
