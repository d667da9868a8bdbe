package se.dravavia.android.ble.settings;

/**
 * The lock's battery reply: {@code 02 00 status state voltageLo voltageHi}.
 */
public final class BatteryInfo {
    /** Battery status, one of the {@link AccessRight} codes. */
    public int accessRight;
    public int state;
    /** Battery voltage in mV. */
    public int voltage;

    public BatteryInfo() {
    }
}
