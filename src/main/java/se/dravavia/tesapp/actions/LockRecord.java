package se.dravavia.tesapp.actions;

import io.realm.RealmObject;
import io.realm.dn;
import io.realm.internal.RealmObjectProxy;

// Realm model; the accessors implement the generated proxy interface.
public class LockRecord extends RealmObject implements dn {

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
        // This proxy call runs before the defaults are written, and the defaults go through the
        // overridable setters. A proxy subclass's overrides therefore receive them.
        if (this instanceof RealmObjectProxy) ((RealmObjectProxy) this).a();
        // Battery levels default to -1
        a(-1);
        // The int literal -1 binds to a(int) and b(int), not the long overloads. So only the
        // battery levels get -1, and validFromSeconds and validUntilSeconds stay 0.
        b(-1);
    }

    // battLevel setter
    @Override
    public void a(int battLevel) {
        this.battLevel = battLevel;
    }

    // validFromSeconds setter
    @Override
    public void a(long validFromSeconds) {
        this.validFromSeconds = validFromSeconds;
    }

    // key setter
    @Override
    public void a(String key) {
        this.key = key;
    }

    // battLowLevel setter
    @Override
    public void b(int battLowLevel) {
        this.battLowLevel = battLowLevel;
    }

    // validUntilSeconds setter
    @Override
    public void b(long validUntilSeconds) {
        this.validUntilSeconds = validUntilSeconds;
    }

    // address setter
    @Override
    public void b(String address) {
        this.address = address;
    }

    // location setter
    @Override
    public void c(String location) {
        this.location = location;
    }

    // serialNumber setter
    @Override
    public void d(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    // key getter
    @Override
    public String b() {
        return key;
    }

    // address getter
    @Override
    public String e() {
        return address;
    }

    // validFromSeconds getter
    @Override
    public long c() {
        return validFromSeconds;
    }

    // validUntilSeconds getter
    @Override
    public long f() {
        return validUntilSeconds;
    }

    // location getter
    @Override
    public String g() {
        return location;
    }

    // serialNumber getter
    @Override
    public String h() {
        return serialNumber;
    }

    // battLevel getter
    @Override
    public int i() {
        return battLevel;
    }

    // battLowLevel getter
    @Override
    public int j() {
        return battLowLevel;
    }

}
