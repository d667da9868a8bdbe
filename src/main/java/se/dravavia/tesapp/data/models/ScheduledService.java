/*
 * Realm model for one service entry in a visit's schedule, carrying type, subtype, service ID and
 * name, an auto-journal flag and an item count.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;

import java.util.UUID;

public class ScheduledService extends RealmObject{

    /**
     * Not annotated as a primary key, so Realm does not reject two entries with the same ID.
     */
    private String ID;
    private String Type;
    private String SubType;
    private String ServiceID;
    private String ServiceName;
    private boolean AutoJournal;
    private int ItemCount;

    /**
     * Only the getter is deprecated; the setter and the constructor still write this field.
     */
    @Deprecated
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Each instance built in code gets a random UUID string, so entries differ even when setID is
     * never called.
     */
    public ScheduledService() {
        this.ID = UUID.randomUUID().toString();
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getSubType() {
        return SubType;
    }

    public void setSubType(String subType) {
        SubType = subType;
    }

    public String getServiceID() {
        return ServiceID;
    }

    public void setServiceID(String serviceID) {
        ServiceID = serviceID;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String serviceName) {
        ServiceName = serviceName;
    }

    public boolean isAutoJournal() {
        return AutoJournal;
    }

    public void setAutoJournal(boolean autoJournal) {
        AutoJournal = autoJournal;
    }

    public int getItemCount() {
        return ItemCount;
    }

    public void setItemCount(int itemCount) {
        ItemCount = itemCount;
    }
}
