package se.dravavia.tesapp.actions;

import io.realm.RealmObject;

// Realm model.
public class LockRecord extends RealmObject {

    /**
     * Realm persists these fields, and each accessor below reads or writes exactly one of them.
     */
    private String key;
    private String address;
    private long validFromSeconds;
    private long validUntilSeconds;
    private String serialNumber;
    private String location;
    private int battLevel;
    private int battLowLevel;

    public LockRecord() {
        // Battery levels default to -1
        a(-1);
        // The int literal -1 binds to a(int) and b(int), not the long overloads. So only the
        // battery levels get -1, and validFromSeconds and validUntilSeconds stay 0.
        b(-1);
    }

    // battLevel setter
    public void a(int battLevel) {
        this.battLevel = battLevel;
    }

    // validFromSeconds setter
    public void a(long validFromSeconds) {
        this.validFromSeconds = validFromSeconds;
    }

    // key setter
    public void a(String key) {
        this.key = key;
    }

    // battLowLevel setter
    public void b(int battLowLevel) {
        this.battLowLevel = battLowLevel;
    }

    // validUntilSeconds setter
    public void b(long validUntilSeconds) {
        this.validUntilSeconds = validUntilSeconds;
    }

    // address setter
    public void b(String address) {
        this.address = address;
    }

    // location setter
    public void c(String location) {
        this.location = location;
    }

    // serialNumber setter
    public void d(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    // key getter
    public String b() {
        return key;
    }

    // address getter
    public String e() {
        return address;
    }

    // validFromSeconds getter
    public long c() {
        return validFromSeconds;
    }

    // validUntilSeconds getter
    public long f() {
        return validUntilSeconds;
    }

    // location getter
    public String g() {
        return location;
    }

    // serialNumber getter
    public String h() {
        return serialNumber;
    }

    // battLevel getter
    public int i() {
        return battLevel;
    }

    // battLowLevel getter
    public int j() {
        return battLowLevel;
    }

}
