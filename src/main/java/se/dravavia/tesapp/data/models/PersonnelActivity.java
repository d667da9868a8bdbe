/*
 * Stores one personnel activity as a Realm object with its name, activity ID, description, start
 * time, travel mode, integer duration and an info flag. Each new instance gets a random UUID
 * string as InstanceID, its primary key, so two activities with the same ActivityID can still be
 * stored side by side.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

/**
 * Model class for an Personnel Activity
 */
public class PersonnelActivity extends RealmObject {
    private String ActivityName;
    private String ActivityID;
    private String Description;
    private Date StartDateTime;
    private String TravelMode;
    private int Duration;
    @PrimaryKey
    private String InstanceID;
    private boolean Info;


    /**
     * setInstanceID may replace this key afterward, and the new value must still be unique among
     * stored activities.
     */
    public PersonnelActivity() {
        InstanceID = UUID.randomUUID().toString();
    }

    public String getActivityName() {
        return ActivityName;
    }

    public void setActivityName(String activityName) {
        ActivityName = activityName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public Date getStartDateTime() {
        return StartDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        StartDateTime = startDateTime;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public String getTravelMode() {
        return TravelMode;
    }

    public void setTravelMode(String travelMode) {
        TravelMode = travelMode;
    }

    public String getActivityID() {
        return ActivityID;
    }

    public void setActivityID(String activityID) {
        ActivityID = activityID;
    }

    public String getInstanceID() { return InstanceID; }

    public void setInstanceID(String instanceID) { InstanceID = instanceID;}

    /**
     * Uses a get prefix instead of is, unlike the boolean getters in Person.
     */
    public boolean getInfo() {
        return Info;
    }

    public void setInfo(boolean info) {
        Info = info;
    }
}
