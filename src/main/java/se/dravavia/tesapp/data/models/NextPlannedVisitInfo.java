package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;

import java.util.Date;

/**
 * The next planned visit after a scheduled visit: when, its name and who performs it.
 */
public class NextPlannedVisitInfo extends RealmObject {

    private Date DateTime;
    private String VisitName;
    private String Personnel;

    public NextPlannedVisitInfo() {

    }

    public Date getDateTime() {
        return DateTime;
    }

    public void setDateTime(Date dateTime) {
        DateTime = dateTime;
    }

    public String getVisitName() {
        return VisitName;
    }

    public void setVisitName(String visitName) {
        VisitName = visitName;
    }

    public String getPersonnel() {
        return Personnel;
    }

    public void setPersonnel(String personnel) {
        Personnel = personnel;
    }
}
