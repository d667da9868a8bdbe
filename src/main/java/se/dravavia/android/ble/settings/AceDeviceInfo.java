package se.dravavia.android.ble.settings;

/**
 * Device information read from the lock with the five info requests (name, firmware, NEC version,
 * type, serial number).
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
    /** The NEC part of the firmware, for example "0.0.1"; the upgrade check compares it. */
    public String necVersion;

    public AceDeviceInfo() {
    }
}
