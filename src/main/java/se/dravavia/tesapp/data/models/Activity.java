/*
 * Realm model for a timed activity keyed by a string id. Its optional start and stop dates tell
 * whether it has started or stopped. The id is either given directly, generated as a random UUID,
 * or taken from a PersonnelActivity's instance id; in that last case the type, name and source
 * activity are copied as well.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;

import java.util.Date;
import java.util.UUID;

public class Activity extends RealmObject {

    private String Id;

    private Date StartDate;
    private Date StopDate;

    private String ActivityType;
    private String Name;

    /**
     * The personnel activity this activity was created from.
     * This is null when the activity was not created from a personnel activity.
     */
    private PersonnelActivity personnelActivity;
    private String department;

    /**
     * Each call generates a new random UUID, so activities created this way get distinct ids in
     * practice.
     */
    public Activity() {
        this(UUID.randomUUID().toString());
    }

    public Activity(String id) {
        this.Id = id;
    }

    public Activity(PersonnelActivity activity) {
        this(activity.getInstanceID());
        ActivityType = activity.getActivityID();
        Name = activity.getActivityName();
        this.personnelActivity = activity;
    }

    public Date getStartDate() {
        return StartDate;
    }

    public void setStartDate(Date startDate) {
        StartDate = startDate;
    }

    public Date getStopDate() {
        return StopDate;
    }

    public void setStopDate(Date stopDate) {
        StopDate = stopDate;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    /**
     * Only the stop date is checked, so an activity that has a stop date but no start date still
     * counts as stopped.
     */
    public boolean isActivityStopped(){
        return getStopDate() != null;
    }

    public boolean isActivityStarted(){
        return getStartDate() != null;
    }

    public void setActivityType(String activityType) {
        ActivityType = activityType;
    }

    public String getActivityType() {
        return ActivityType;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getName() {
        return Name;
    }

    public PersonnelActivity getPersonnelActivity() {
        return personnelActivity;
    }

    public void setPersonnelActivity(PersonnelActivity personnelActivity) {
        this.personnelActivity = personnelActivity;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }
}
