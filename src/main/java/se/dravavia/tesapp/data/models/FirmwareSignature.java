/*
 * Realm record tying a firmware signature and firmware version string to one device, keyed by
 * device address so each address holds at most one record.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class FirmwareSignature extends RealmObject {

    private String Signature;
    @PrimaryKey
    private String DeviceAddress;
    private String FirmwareVersion;

    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        this.Signature = signature;
    }

    public String getDeviceAddress() {
        return DeviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.DeviceAddress = deviceAddress;
    }

    public String getFirmwareVersion() {
        return FirmwareVersion;
    }

    /**
     * Whatever is passed becomes the firmware version, whatever the parameter is called.
     */
    public void setFirmwareVersion(String deviceAddress) {
        this.FirmwareVersion = deviceAddress;
    }
}
