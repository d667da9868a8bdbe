/*
 * Realm model for one performed service action, built from either an unplanned Service or a
 * ScheduledService. Both public constructors delegate to the private one, which marks the action
 * done and turns on time selection only when the item count is zero. The Service path also copies
 * the service's default time. The scheduled path marks the action planned and leaves Time at zero.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;

public class Action extends RealmObject {
    private String ActionID;
    private String ServiceID;
    private String Name;
    private boolean AutoJournal;
    private boolean Done;
    // Planned means it came from schedule, not from unplanned actions
    private boolean Planned;
    // What exception was the reason for this action?
    private String ExceptionID;
    private String ExceptionText;
    private int Count;

    private boolean ManualSelection;

    private int Time;

    // Should the user be able to submit a time?
    private boolean TimeSelection;

    /**
     * Realm uses this to create instances. All fields keep Java defaults, so Done, Planned and
     * TimeSelection are false and Count and Time are zero.
     */
    public Action() {
        //Empty constructor needed for Realm
    }

    private Action(String serviceID, String name, boolean autoJournal, int count) {
        this.ServiceID = serviceID;
        this.Name = name;
        this.AutoJournal = autoJournal;
        this.Done = true;
        this.Count = count;
        // Derived from the count assigned just above: a count of 0 gives true, and a count of 3
        // gives false.
        TimeSelection = Count == 0;
    }


    public Action(Service service) {
        this(service.getId(), service.getText(), service.isAutoJournal(), service.getItemCount());
        this.Time = service.getDefaultTime();
    }

    public Action(ScheduledService service) {
        this(service.getServiceID(), service.getServiceName(),
                        service.isAutoJournal(), service.getItemCount());
        // Set after delegation, so every action built from a ScheduledService is both done and
        // planned. No default time is copied on this path.
        this.Planned = true;
    }

    public String getServiceID() {
        return ServiceID;
    }

    public void setServiceID(String serviceID) {
        ServiceID = serviceID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean isDone() {
        return Done;
    }

    public void setDone(boolean done) {
        Done = done;
    }

    public boolean isPlanned() {
        return Planned;
    }

    public void setPlanned(boolean planned) {
        Planned = planned;
    }

    public boolean isAutoJournal() {
        return AutoJournal;
    }

    public void setAutoJournal(boolean autoJournal) {
        AutoJournal = autoJournal;
    }

    public String getExceptionID() {
        return ExceptionID;
    }

    public void setExceptionID(String exceptionID) {
        ExceptionID = exceptionID;
    }

    public void setCount(int count) {
        Count = count;
    }

    public int getCount() {
        return Count;
    }

    public void setTime(int time) {
        Time = time;
    }

    public int getTime() {
        return Time;
    }

    public boolean isTimeSelection() {
        return TimeSelection;
    }

    public void setTimeSelection(boolean timeSelection) {
        TimeSelection = timeSelection;
    }

    public String getExceptionText() {
        return ExceptionText;
    }

    public void setExceptionText(String exceptionText) {
        ExceptionText = exceptionText;
    }

    public boolean isManualSelection() {
        return ManualSelection;
    }

    public void setManualSelection(boolean manualSelection) {
        ManualSelection = manualSelection;
    }

    public String getActionID() {
        return ActionID;
    }

    public void setActionID(String actionID) {
        ActionID = actionID;
    }
}
