/*
 * Realm-stored colleague record keyed by PersonnelCode. It holds name, phone, a presence text with
 * its time, an int state, and the department's UUID and name as plain strings rather than a link
 * to a Department row.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class ColleagueInfo extends RealmObject {

    /**
     * A public int constant of 3; this class does not compare State with it.
     */
    public static final int ALARM_START = 3;

    /**
     * The annotation applies to PersonnelCode, so each code maps to one stored colleague.
     */
    @PrimaryKey

    private String PersonnelCode;
    private String Name;
    private String Phone;
    /**
     * Presence and PresenceTime are set separately, so a caller updating one must set the other to
     * keep them matched.
     */
    private String Presence;
    private Date PresenceTime;
    /**
     * Defaults to 0 until set.
     */
    private int State;
    /**
     * Both department fields are copies that nothing here keeps in step with a Department row.
     */
    private String DepartmentUuid;
    private String DepartmentName;

    public ColleagueInfo() {
    }

    public Date getPresenceTime() {
        return PresenceTime;
    }

    public void setPresenceTime(Date presenceTime) {
        PresenceTime = presenceTime;
    }

    public String getPersonnelCode() {
        return PersonnelCode;
    }

    public void setPersonnelCode(String personnelCode) {
        PersonnelCode = personnelCode;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getPresence() {
        return Presence;
    }

    public void setPresence(String presence) {
        this.Presence = presence;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public void setDepartmentUuid(String departmentUuid) {
        DepartmentUuid = departmentUuid;
    }

    public String getDepartmentUuid() {
        return DepartmentUuid;
    }

    public void setDepartmentName(String departmentName) {
        DepartmentName = departmentName;
    }

    public String getDepartmentName() {
        return DepartmentName;
    }
}
