package se.dravavia.android.ble.settings;

/**
 * Device information read from the lock with the four info requests (name, firmware, type,
 * serial number).
 */
public final class AceDeviceInfo {
    public enum AceDeviceType {
        ACE, ACE_S, ACE_GATE_S, ACE_MED, ACE_GATE, ACE_SPLIT, UNKNOWN
    }

    public String name;
    /** Firmware as "hardware:software", for example "1.2:3.4". */
    public String firmwareVersion;
    public String serialNumber;
    public AceDeviceType deviceType;
    /**
     * ACE locks have no NEC part and do not report one, so its version stays 0.0.0, like the BC
     * part of the firmware string.
     */
    public String necVersion = "0.0.0";

    public AceDeviceInfo() {
    }
}
