/*
 * Realm-stored details of a co-worker on a visit: personnel, phone, a main-visit flag and a
 * date-time kept as text. It declares no primary key, so rows are not unique by any field.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;

import java.util.UUID;

public class CoWorkerInfo extends RealmObject {

    /**
     * A client id that is used to uniquely identify person info.
     */
    private String ID;
    private String Personnel;
    private String Phone;
    private boolean MainVisit;
    /**
     * Kept as a String, so no date format is enforced here.
     */
    private String DateTime;

    /**
     * Marked deprecated while setID and the constructor still write the field.
     */
    @Deprecated
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public CoWorkerInfo() {
        ID = UUID.randomUUID().toString();
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public String getPersonnel() {
        return Personnel;
    }

    public void setPersonnel(String personnel) {
        Personnel = personnel;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setMainVisit(boolean mainVisit) {
        MainVisit = mainVisit;
    }

    public boolean isMainVisit() {
        return MainVisit;
    }
}
