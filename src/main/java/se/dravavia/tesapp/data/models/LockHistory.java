/*
 * Realm record of one lock event: who acted, on which lock, what happened and when, each with its
 * own random UUID as Id. The main constructor snapshots the lock's description and location from a
 * LockInfo and records the current time, so later edits to that lock do not change past entries.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;

import java.util.Date;
import java.util.UUID;

import se.dravavia.tesapp.managers.lock.LockError;

/**
 * Data model for lock events performed by users.
 */
public class LockHistory extends RealmObject {

    private String Id;
    private Person person;
    private short Event;
    private Date Date;
    private short Result;
    private int LockActionFailCode;
    private short LockResultCode;
    private String lockDesc;
    private String location;

    public LockHistory() {
        Id = UUID.randomUUID().toString();
    }

    /**
     * Runs this() first so the Id is set. info must be non-null because its description and
     * location are read. A null lockResultCode is stored as 0, which avoids unboxing null; a null
     * lockActionFailCode leaves LockActionFailCode at its default 0, the same number the first
     * LockError constant's ordinal gives.
     */
    public LockHistory(LockInfo info, Person person, short event, short result, LockError
            lockActionFailCode, Short lockResultCode) {
        this();
        this.Date = new Date();
        this.lockDesc = info.getDescription();
        this.person = person;
        this.Event = event;
        this.Result = result;
        this.LockResultCode = lockResultCode == null ? 0 : lockResultCode;
        this.location = info.getLocation();
        if (lockActionFailCode != null) {
            this.LockActionFailCode = lockActionFailCode.ordinal();
        }
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public short getEvent() {
        return Event;
    }

    public void setEvent(short event) {
        this.Event = event;
    }

    public short getResult() {
        return Result;
    }

    public void setResult(short result) {
        this.Result = result;
    }

    public short getLockResultCode() {
        return LockResultCode;
    }

    public void setLockResultCode(short lockResultCode) {
        this.LockResultCode = lockResultCode;
    }

    public int getLockActionFailCode() {
        return LockActionFailCode;
    }

    public void setLockActionFailCode(int lockActionFailCode) {
        this.LockActionFailCode = lockActionFailCode;
    }

    public java.util.Date getDate() {
        return Date;
    }

    public void setDate(java.util.Date date) {
        this.Date = date;
    }

    public String getLockDesc() {
        return lockDesc;
    }

    public void setLockDesc(String lockDesc) {
        this.lockDesc = lockDesc;
    }

    /**
     * Location has no setter here; only the constructor sets it.
     */
    public String getLocation() {
        return location;
    }
}
