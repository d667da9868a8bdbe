// Stand-in for the lock and beacon hardware (not part of the app): what every stand-in device has in common,
// and the two ways the app talks to one: a BLE GATT link (ACE locks) and an RFCOMM byte stream (BT and Gear locks).
// The glue in src/test/java/standin/devices joins these to Robolectric's Bluetooth shadows.
package standin.devices;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;

public abstract class StandinDevice {

    /** Device class that the app's classic discovery takes for a Gear lock (managers/bt/DeviceScanner). */
    public static final int GEARLOCK_DEVICE_CLASS = 7680;
    /** Device class "uncategorized" of the Bluetooth assigned numbers, given to devices that are no Gear lock. */
    public static final int UNCATEGORIZED_DEVICE_CLASS = 0x1F00;

    /** Bluetooth address as Android shows it: upper case, with colons. */
    public final String address;
    /** Name the device reports to the phone (Bluetooth name). */
    public volatile String name;
    /** Signal strength the phone sees, dBm. */
    public volatile int rssi = -60;
    /** A device out of range is not seen in scans and does not accept connections. */
    public volatile boolean inRange = true;

    protected StandinDevice(String address, String name) {
        this.address = withColons(address);
        this.name = name;
    }

    /** The advertisement (scan record, 62 bytes as the legacy LE scan gives it), or null for a device that does not advertise on LE. */
    public byte[] advertisement() {
        return null;
    }

    /** The class of device shown in classic discovery, or -1 for a device that is not found by classic discovery. */
    public int deviceClass() {
        return -1;
    }

    /** Opens a GATT link from the phone, or returns null when the device has no GATT server. */
    public GattSession openGatt(GattLink link) {
        return null;
    }

    /** Opens an RFCOMM link from the phone, or returns null when the device takes no RFCOMM connection. */
    public StreamSession openStream(OutputStream toPhone) {
        return null;
    }

    /** "aa:bb:cc:dd:ee:ff" or "AABBCCDDEEFF" to "AA:BB:CC:DD:EE:FF". */
    public static String withColons(String address) {
        String hex = address.replace(":", "").replace(".", "").toUpperCase(Locale.ROOT);
        if (hex.length() != 12) {
            throw new IllegalArgumentException("Not a Bluetooth address: " + address);
        }
        StringBuilder b = new StringBuilder(17);
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) b.append(':');
            b.append(hex, i, i + 2);
        }
        return b.toString();
    }

    /** Upper-case hex of the bytes, two digits each. */
    static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder(bytes.length * 2);
        for (byte x : bytes) b.append(String.format(Locale.ROOT, "%02X", x & 0xff));
        return b.toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + address + ")";
    }

    /** The phone's side of one GATT link, as the device sees it. */
    public interface GattLink {
        /** Sends a notification on the characteristic (delivered only while the link is up). */
        void notify(UUID characteristic, byte[] value);

        /** The device drops the link. */
        void disconnect();
    }

    /** The device's side of one GATT link. */
    public interface GattSession {
        /** The phone wrote a descriptor (0x2902 turns notifications on or off) of the characteristic. */
        void descriptorWritten(UUID characteristic, UUID descriptor, byte[] value);

        /** The phone wrote the characteristic. */
        void written(UUID characteristic, byte[] value);

        /** The link is gone (dropped by either side). */
        void closed();
    }

    /** The device's side of one RFCOMM link: bytes from the phone come in, replies go to the stream given at open. */
    public interface StreamSession {
        void received(byte[] data, int offset, int length) throws IOException;

        /** The link is gone (closed by either side). */
        void closed();
    }
}
