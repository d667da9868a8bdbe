// Stand-in for the Gear lock hardware (not part of the app), reached over RFCOMM channel 1. It answers the app's
// own frames (managers/bluetooth/BluetoothConnection, GearLockThread; managers/gearlock/*): battery and firmware
// queries, the hold time, the secret written at installation, and the signed OPEN message.
package standin.devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Locale;

public final class GearLockDevice extends StandinDevice {

    // Request commands and reply codes (byte 4 of a frame) as GearLockThread sends and expects them.
    static final int CMD_BATTERY = 87, CMD_FIRMWARE = 99, CMD_HOLD_TIME = 83, CMD_DATA = 98;
    static final int REPLY_BATTERY = 39, REPLY_FIRMWARE = 48, REPLY_ACK = 33, REPLY_RESULT = 35;
    /** Reply code for a command the lock does not know. The app only knows that it is not the code it waits for. */
    public static final int REPLY_UNKNOWN = 21;

    public volatile int batteryMillivolts = 2900;
    public volatile int firmwareVersion = 105;
    /** Seconds the lock stays open after an accepted OPEN. */
    public volatile int holdTimeSeconds = 5;
    /** While true the lock takes a new secret (command 98 without OPEN), as at installation. */
    public volatile boolean installMode = true;
    /** While true the lock refuses a new hold time, as a lock whose settings are write-protected. */
    public volatile boolean settingsLocked;

    private byte[] secret;
    private int opens, refusedOpens;
    private long openedAt = -1;
    private String lastOpenInfo, lastOpenMessage;

    /**
     * @param address the lock's Bluetooth address
     * @param secret the lock's secret (the bytes the app's TBDN key carries as hex after the newline)
     */
    public GearLockDevice(String address, byte[] secret) {
        super(address, "GL" + address.replace(":", "").substring(6));
        this.secret = secret.clone();
    }

    /** The TBDN key the app needs to open a lock with this secret: Base64 of the message, a newline and the secret as upper-case hex. */
    public static String tbdnKey(String message, byte[] secret) {
        String plain = message + "\n" + hex(secret);
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.ISO_8859_1));
    }

    public synchronized byte[] secret() {
        return secret.clone();
    }

    public synchronized void setSecret(byte[] secret) {
        this.secret = secret.clone();
    }

    /** Locked unless an OPEN was accepted less than the hold time ago. */
    public synchronized boolean isLocked() {
        return openedAt < 0 || System.currentTimeMillis() - openedAt >= holdTimeSeconds * 1000L;
    }

    public synchronized int openCount() {
        return opens;
    }

    public synchronized int refusedOpenCount() {
        return refusedOpens;
    }

    /** The info field of the last accepted OPEN (the app sends its GearLockThread.info there). */
    public synchronized String lastOpenInfo() {
        return lastOpenInfo;
    }

    /** The key's message part of the last accepted OPEN. */
    public synchronized String lastOpenMessage() {
        return lastOpenMessage;
    }

    @Override
    public int deviceClass() {
        return GEARLOCK_DEVICE_CLASS;
    }

    @Override
    public StreamSession openStream(OutputStream toPhone) {
        return new Session(toPhone);
    }

    private static String sha1Hex(byte[] a, byte[] b) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(a);
            md.update(b);
            return hex(md.digest()).toLowerCase(Locale.ROOT);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One RFCOMM link. Frames both ways: AA 00 len 00 code data, len = 4 + data length, len + 1 bytes in all. */
    final class Session implements StreamSession {
        private final OutputStream out;
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        Session(OutputStream out) {
            this.out = out;
        }

        @Override
        public void received(byte[] data, int offset, int length) throws IOException {
            buffer.write(data, offset, length);
            byte[] b = buffer.toByteArray();
            int at = 0;
            while (at < b.length) {
                if ((b[at] & 0xff) != 0xAA) {
                    at++;
                    continue;
                }
                if (b.length - at < 5) break;
                int total = (b[at + 2] & 0xff) + 1;
                if (total < 5) {
                    at++;
                    continue;
                }
                if (b.length - at < total) break;
                byte[] payload = new byte[total - 5];
                System.arraycopy(b, at + 5, payload, 0, payload.length);
                command(b[at + 4] & 0xff, payload);
                at += total;
            }
            buffer.reset();
            buffer.write(b, at, b.length - at);
        }

        @Override
        public void closed() {
        }

        private void command(int cmd, byte[] payload) throws IOException {
            synchronized (GearLockDevice.this) {
                switch (cmd) {
                    case CMD_BATTERY:
                        reply(REPLY_BATTERY, (byte) (batteryMillivolts >> 8), (byte) batteryMillivolts);
                        break;
                    case CMD_FIRMWARE:
                        // The app takes the third word of the text.
                        reply(REPLY_FIRMWARE, ("GearLock firmware " + firmwareVersion).getBytes(StandardCharsets.US_ASCII));
                        break;
                    case CMD_HOLD_TIME:
                        // A length byte, then the seconds as ASCII digits.
                        if (settingsLocked) {
                            reply(REPLY_UNKNOWN);
                            break;
                        }
                        try {
                            int n = payload.length > 0 ? Math.min(payload[0] & 0xff, payload.length - 1) : 0;
                            holdTimeSeconds = Integer.parseInt(new String(payload, 1, n, StandardCharsets.US_ASCII).trim());
                            reply(REPLY_ACK);
                        } catch (NumberFormatException e) {
                            reply(REPLY_UNKNOWN);
                        }
                        break;
                    case CMD_DATA:
                        reply(REPLY_ACK);
                        reply(REPLY_RESULT, (byte) (data(payload) ? 0 : 1));
                        break;
                    default:
                        reply(REPLY_UNKNOWN);
                        break;
                }
            }
        }

        /**
         * "(OPEN;info;yyyyMMddHHmmss message;sha1hex)" opens when the hash is SHA-1 of everything between "(" and
         * the last ";" followed by the secret. Any other data is a new secret, taken only in install mode.
         */
        private boolean data(byte[] payload) {
            String s = new String(payload, StandardCharsets.ISO_8859_1);
            if (s.startsWith("(OPEN;") && s.endsWith(")")) {
                String inner = s.substring(1, s.length() - 1);
                int last = inner.lastIndexOf(';');
                int second = inner.indexOf(';', 5);
                String signed = inner.substring(0, last);
                String hash = inner.substring(last + 1);
                boolean ok = second > 0 && second < last && second + 15 <= last
                        && MessageDigest.isEqual(sha1Hex(signed.getBytes(StandardCharsets.ISO_8859_1), secret)
                        .getBytes(StandardCharsets.US_ASCII), hash.getBytes(StandardCharsets.ISO_8859_1));
                if (!ok) {
                    refusedOpens++;
                    return false;
                }
                opens++;
                openedAt = System.currentTimeMillis();
                lastOpenInfo = inner.substring(5, second);
                lastOpenMessage = inner.substring(second + 15, last);
                return true;
            }
            if (!installMode || payload.length == 0) return false;
            secret = payload.clone();
            return true;
        }

        private void reply(int code, byte... data) throws IOException {
            byte[] f = new byte[5 + data.length];
            f[0] = (byte) 0xAA;
            f[2] = (byte) (4 + data.length);
            f[4] = (byte) code;
            System.arraycopy(data, 0, f, 5, data.length);
            out.write(f);
            out.flush();
        }
    }
}
