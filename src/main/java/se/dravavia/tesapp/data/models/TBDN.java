package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;

import java.util.Date;

public class TBDN extends RealmObject {

    /**
     * TBDN-address.
     */
    private String Address;
    /**
     * The bluetooth key of this lock.
     */
    private String Key;
    /**
     * The time in seconds from the start of valid time span.
     */
    private int ValidFromSeconds;
    /**
     * The time in seconds for the end of the valid time span.
     */
    private int ValidUntilSeconds;
    /**
     * The lock bound to this tbdn bluetooth address.
     */
    private LockInfo lock;

    /**
     * Write-only in this class; there is no getter for the department.
     */
    private Department department;


    public TBDN() {
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public Date getValidUntil() {
        // The 1000L forces long arithmetic. For example, 3,000,000 s × 1000 = 3,000,000,000 ms,
        // which exceeds the int maximum of 2,147,483,647 and would wrap without it.
        return new Date(1000L * ValidUntilSeconds);
    }

    /**
     * Same long multiplication as getValidUntil. Date reads the result as milliseconds since the
     * epoch, so 0 seconds maps to the epoch itself.
     */
    public Date getValidFrom() {
        return new Date(1000L * ValidFromSeconds);
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public void setLock(LockInfo lock) {
        this.lock = lock;
    }

    public LockInfo getLock() {
        return lock;
    }

    public int getValidFromSeconds() {
        return ValidFromSeconds;
    }

    public void setValidFromSeconds(int validFromSeconds) {
        ValidFromSeconds = validFromSeconds;
    }

    public int getValidUntilSeconds() {
        return ValidUntilSeconds;
    }

    public void setValidUntilSeconds(int validUntilSeconds) {
        ValidUntilSeconds = validUntilSeconds;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }
}
