/*
 * Keeps one history row about an alarm in Realm: its serial number, code, type and caretaker, when
 * it came in, whether it was handled, and who responded and when. Objects are made empty and then
 * filled through the setters. With no primary key, several rows for the same serial number can be
 * stored side by side.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;

import java.util.Date;

public class AlarmLogEntry extends RealmObject {
    private String AlarmSerialNumber;
    private String AlarmCode;
    private String CareTaker;
    private Date AlarmReceivedTime;
    /**
     * Defaults to false until setAlarmHandled is called.
     */
    private boolean AlarmHandled;
    /**
     * Stays null until a response is recorded, so readers must handle a missing time.
     */
    private Date AlarmRespondedTime;
    private String AlarmRespondedName;
    /**
     * Kept as plain text, not as an enum.
     */
    private String AlarmType;

    public AlarmLogEntry() {
    }

    public String getAlarmSerialNumber() {
        return AlarmSerialNumber;
    }

    public void setAlarmSerialNumber(String alarmSerialNumber) {
        AlarmSerialNumber = alarmSerialNumber;
    }

    public String getAlarmCode() {
        return AlarmCode;
    }

    public void setAlarmCode(String alarmCode) {
        AlarmCode = alarmCode;
    }

    public String getCareTaker() {
        return CareTaker;
    }

    public void setCareTaker(String careTaker) {
        CareTaker = careTaker;
    }

    public Date getAlarmReceivedTime() {
        return AlarmReceivedTime;
    }

    public void setAlarmReceivedTime(Date alarmReceivedTime) {
        AlarmReceivedTime = alarmReceivedTime;
    }

    public boolean isAlarmHandled() {
        return AlarmHandled;
    }

    public void setAlarmHandled(boolean alarmHandled) {
        AlarmHandled = alarmHandled;
    }

    public Date getAlarmRespondedTime() {
        return AlarmRespondedTime;
    }

    public void setAlarmRespondedTime(Date alarmRespondedTime) {
        AlarmRespondedTime = alarmRespondedTime;
    }

    public String getAlarmRespondedName() {
        return AlarmRespondedName;
    }

    public void setAlarmRespondedName(String alarmRespondedName) {
        AlarmRespondedName = alarmRespondedName;
    }

    public String getAlarmType() {
        return AlarmType;
    }

    public void setAlarmType(String alarmType) {
        AlarmType = alarmType;
    }
}
