// Stand-in for the staff-security beacon hardware ("MiniBeacon", iBeacon format; not part of the app). It only
// advertises: the scan record the app's managers/beacon/BeaconScanner reads (Apple company 0x004C, type 0x02,
// tx power at byte 29, battery level at byte 37), under the Bluetooth name "MiniBeacon_<serial>".
package standin.devices;

import java.util.UUID;

public final class StaffBeacon extends StandinDevice {

    public static final UUID DEFAULT_UUID = UUID.fromString("e2c56db5-dffb-48d2-b060-d0f5a71096e0");

    public final UUID uuid;
    public volatile int major = 1;
    public volatile int minor;
    /** Measured power at 1 m, dBm (signed byte 29 of the record). */
    public volatile int txPower = -59;
    /** Battery level in percent (byte 37 of the record). */
    public volatile int batteryPercent = 100;

    public StaffBeacon(String address, String serial) {
        super(address, "MiniBeacon_" + serial);
        this.uuid = DEFAULT_UUID;
        this.minor = serial.hashCode() & 0xffff;
    }

    /** The part of the name after "_", as the app reads it. */
    public String serial() {
        return name.substring(name.indexOf('_') + 1);
    }

    /**
     * Advertising data (flags, then the iBeacon item: 4C 00 02 15, uuid, major, minor, tx power) in bytes 0-29,
     * then the scan response: service data FFE1 with frame type A1, version, flags and the battery level at byte 37.
     */
    @Override
    public byte[] advertisement() {
        byte[] r = new byte[62];
        r[0] = 2; r[1] = 0x01; r[2] = 0x06;
        r[3] = 0x1A; r[4] = (byte) 0xFF; r[5] = 0x4C; r[6] = 0x00; r[7] = 0x02; r[8] = 0x15;
        long hi = uuid.getMostSignificantBits(), lo = uuid.getLeastSignificantBits();
        for (int i = 0; i < 8; i++) {
            r[9 + i] = (byte) (hi >>> (56 - 8 * i));
            r[17 + i] = (byte) (lo >>> (56 - 8 * i));
        }
        r[25] = (byte) (major >> 8); r[26] = (byte) major;
        r[27] = (byte) (minor >> 8); r[28] = (byte) minor;
        r[29] = (byte) txPower;
        r[30] = 0x0B; r[31] = 0x16; r[32] = (byte) 0xE1; r[33] = (byte) 0xFF;
        r[34] = (byte) 0xA1; r[35] = 0x01; r[36] = 0x00;
        r[37] = (byte) batteryPercent;
        String hex = address.replace(":", "");
        for (int i = 0; i < 4; i++) {
            r[38 + i] = (byte) Integer.parseInt(hex.substring(4 + 2 * i, 6 + 2 * i), 16);
        }
        return r;
    }
}
