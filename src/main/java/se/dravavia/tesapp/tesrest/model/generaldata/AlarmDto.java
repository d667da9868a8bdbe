package se.dravavia.tesapp.tesrest.model.generaldata;

import java.util.Date;

public class AlarmDto {
    public String alarmId;
    public String alarmCode;
    public String alarmType;
    public String alarmTypeDescription;
    public Date timestamp;
    /** Null when the server leaves it out; receivers fill in a default. */
    public Integer priority;
    /** Seconds; null when the server leaves it out. */
    public Integer revokeTimeout;
    public int currentStep;
    public String color;
    public boolean voiceAlarm;
    public boolean ipacs;
    public boolean requiresReason;
    public boolean requiresPresence;
    public boolean requiresAction;
    public String videoURL;
    public String responsePerson;
    public String alarmText;
    public PersonDto personInfo;
}
