/*
 * Records one presence event as a Realm object with start and stop times, a free-text presence
 * value, an integer state, tag, person and alarm identifiers, verification strings, a reason and a
 * guid. Setting either the start or the stop time also updates PresenceTime, and isPause tests the
 * state against the pause constant. No primary key is declared, so Realm does not reject duplicate
 * events.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;

import java.util.Date;

public class Presence extends RealmObject {
    /**
     * State codes for PresenceState; a new instance holds 0, which reads as PRESENCE_START until a
     * state is set.
     */
    public static final int PRESENCE_START = 0;
    public static final int PRESENCE_STOP = 1;
    public static final int PRESENCE_UNKNOWN = 2;
    public static final int PRESENCE_PAUSE = 3;

    private Date StartPresenceTime;
    private Date StopPresenceTime;
    private String Presence;
    private String TagId;
    private String PersonId;
    private String AlarmCode;
    private String StopVerfication;
    private String StartVerification;
    private String Reason;

    /**
     * Kept apart from TagId, even though the TagId setter also takes a parameter named guid.
     */
    private String mGuid;
    private int PresenceState;
    private Date PresenceTime;

    public Date getPresenceTime() {
        return PresenceTime;
    }

    public Date getPresenceStartTime() {
        return StartPresenceTime;
    }

    public Date getPresenceStopTime() {
        return StopPresenceTime;
    }

    /**
     * PresenceTime follows whichever setter ran last: setStartTime(t1) then setStopTime(t2) leaves
     * PresenceTime at t2, while the reverse order leaves it at t1.
     */
    public void setStartTime(Date time) {
            StartPresenceTime = time;
            PresenceTime = time;
    }

    public void setStopTime(Date time) {
        StopPresenceTime = time;
        PresenceTime=time;
    }

    public String getPresence() {
        return Presence;
    }

    public void setPresence(String presence) {
        Presence = presence;
    }

    public int getPresenceState() {
        return PresenceState;
    }

    /**
     * Any int is accepted; isPause is true only for 3.
     */
    public void setPresenceState(int state) {
        PresenceState=state;
    }

    public String getTagId() {
        return TagId;
    }

    public void setTagId(String guid) {
        TagId = guid;
    }

    public String getPersonId() {
        return PersonId;
    }

    public void setPersonId(String personId) {
        PersonId=personId;
    }

    public String getAlarmCode() {
        return AlarmCode;
    }

    public void setAlarmCode(String alarmCode) {
        AlarmCode=alarmCode;
    }

    public String getStopVerfication() {
        return StopVerfication;
    }

    public void setStopVerfication(String stopVerfication) {
        this.StopVerfication = stopVerfication;
    }

    public String getStartVerification() {
        return StartVerification;
    }

    public void setStartVerification(String startVerification) {
        this.StartVerification = startVerification;
    }

    public String getReason() {
        return Reason;
    }
    public void setReason(String reason) {
        this.Reason = reason;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public String getGuid() {
        return mGuid;
    }

    public boolean isPause() {
        return getPresenceState() == PRESENCE_PAUSE;
    }
}
