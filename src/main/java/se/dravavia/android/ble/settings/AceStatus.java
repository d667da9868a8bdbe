package se.dravavia.android.ble.settings;

/**
 * The lock's 10-byte status reply: {@code 00 03 code battery sequence tz p1Lo p1Hi p2Lo p2Hi}.
 */
public final class AceStatus {
    /** Result code, one of the {@link Weekday} codes. */
    public int errorCode;
    /** Battery state, one of the {@link AccessRight} codes. */
    public int batteryState;
    /** The lock's event sequence number. */
    public int sequence;
    public int timeZoneHours;
    public int param1;
    public int param2;

    public AceStatus() {
    }
}
