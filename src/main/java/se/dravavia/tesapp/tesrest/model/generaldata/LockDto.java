package se.dravavia.tesapp.tesrest.model.generaldata;

import java.util.List;

public class LockDto {
    public String deviceAddress;
    public String serialNumber;
    public String deviceName;
    public String description;
    public String location;
    public int deviceType;
    public int installationType;
    public BatteryStatus battStatus;
    public int battLevel;
    public int battLowLevel;
    public String firmwareVersion;
    public String signature;
    public TBDNDto tbdn;
    public List<String> personIds;

    /** Battery state as sent by the server; names match the app's lock battery status. */
    public enum BatteryStatus {
        OK, Low, Critical, Unknown
    }

    /** ACE locks have device types 5 to 10. */
    public boolean isAceLock() {
        return deviceType >= 5 && deviceType <= 10;
    }

    /** Bluetooth locks have device types below 5. */
    public boolean isBtLock() {
        return deviceType < 5;
    }
}
