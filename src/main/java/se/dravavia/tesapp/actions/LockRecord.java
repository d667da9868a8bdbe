/*
 * Realm-persisted record for one lock: a key, an address, a validity window in seconds, a serial
 * number, a location and two battery levels. The plain getters and setters do no checking.
 */
package se.dravavia.tesapp.actions;

import io.realm.RealmObject;

// Realm model.
public class LockRecord extends RealmObject {

    private String key;
    private String address;
    /**
     * The validity window bounds are in seconds, as the field names state; nothing here checks
     * that from comes before until.
     */
    private long validFromSeconds;
    private long validUntilSeconds;
    private String serialNumber;
    private String location;
    /**
     * A value of -1 means the level was never set, because the constructor starts both battery
     * fields at -1.
     */
    private int battLevel;
    private int battLowLevel;

    public LockRecord() {
        // Battery levels default to -1; validFromSeconds and validUntilSeconds stay 0.
        setBattLevel(-1);
        setBattLowLevel(-1);
    }

    /**
     * Stores any int unchanged, including negative values and the -1 default.
     */
    public void setBattLevel(int battLevel) {
        this.battLevel = battLevel;
    }

    public void setValidFromSeconds(long validFromSeconds) {
        this.validFromSeconds = validFromSeconds;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setBattLowLevel(int battLowLevel) {
        this.battLowLevel = battLowLevel;
    }

    public void setValidUntilSeconds(long validUntilSeconds) {
        this.validUntilSeconds = validUntilSeconds;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getKey() {
        return key;
    }

    public String getAddress() {
        return address;
    }

    public long getValidFromSeconds() {
        return validFromSeconds;
    }

    public long getValidUntilSeconds() {
        return validUntilSeconds;
    }

    public String getLocation() {
        return location;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getBattLevel() {
        return battLevel;
    }

    public int getBattLowLevel() {
        return battLowLevel;
    }

}
