// Stand-in for the ACE BLE door lock hardware (not part of the app). It answers the app's own GATT protocol
// (se.dravavia.android.ble: LockConnection, PacketEncoder, AuthChallenge, GattFirmwareUpdater) byte for byte:
// advertising, the auth challenge with the lock's secret, status, lock/unlock/toggle, battery and device info,
// settings, blacklist, keep-alive, and the switch to the firmware upgrade target with the image transfer.
package standin.devices;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import se.dravavia.android.ble.PacketEncoder;
import se.dravavia.android.ble.settings.AccessRight;
import se.dravavia.android.ble.settings.AceAction;
import se.dravavia.android.ble.settings.LockAction;
import se.dravavia.android.ble.settings.Weekday;

public final class AceLockDevice extends StandinDevice {

    public static final UUID SERVICE = UUID.fromString("00003000-1212-efde-1523-785feabcd124");
    /** Normal mode: the control characteristic (auth). Upgrade target: the image data characteristic. */
    public static final UUID CHAR_3001 = UUID.fromString("00003001-1212-efde-1523-785feabcd124");
    /** Normal mode: the data characteristic (requests and replies). Upgrade target: the response characteristic. */
    public static final UUID CHAR_3002 = UUID.fromString("00003002-1212-efde-1523-785feabcd124");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Product types of the 02 06 reply (LockConnection maps them to AceDeviceInfo.AceDeviceType). */
    public static final int TYPE_ACE = 5, TYPE_ACE_S = 6, TYPE_ACE_GATE_S = 7, TYPE_ACE_MED = 8, TYPE_ACE_GATE = 9,
            TYPE_ACE_SPLIT = 10;
    /** Status code the app's screens show as "battery dead" (LockHistoryAdapter). */
    public static final int STATUS_BATTERY_DEAD = Weekday.CODE_6;
    /** Company identifier of the lock's advertisement (ble/BeaconScanner). */
    public static final int COMPANY_ID = 1105;
    public static final int BLACKLIST_SIZE = 16;
    public static final int MAX_IMAGE_SIZE = 512 * 1024;

    /** Upgrade target replies on the response characteristic (the codes GattFirmwareUpdater reads). */
    static final int FW_SEND_IMAGE = 1, FW_CONFIRM = 2, FW_DONE = 3, FW_INVALID_COMMAND = 4, FW_INVALID_SIZE = 5,
            FW_OVERFLOW = 6, FW_BAD_CRC = 7;

    private static final SecureRandom RANDOM = new SecureRandom();

    // What the lock is and holds. Tests may read and set these.
    public volatile String serialNumber;
    /** "hardware:software", as the 02 04 reply carries it. */
    public volatile String firmwareVersion = "2:1.0";
    /** Firmware version the lock reports after an accepted image, or null to keep the old one. */
    public volatile String firmwareAfterUpgrade;
    /** NEC part of the firmware, as the 02 03 reply carries it, and the one after an accepted image (null keeps it). */
    public volatile String necVersion = "0.0.0";
    public volatile String necAfterUpgrade;
    public volatile int productType = TYPE_ACE;
    public volatile boolean locked = true;
    /** One of AccessRight.BATTERY_OK / LOW / CRITICAL / EMPTY. */
    public volatile int batteryStatus = AccessRight.BATTERY_OK;
    public volatile int batteryMillivolts = 3000;
    public volatile int batteryPercent = 90;
    /** Low nibble of the advertisement's type byte (the app connects with a delay and reads settings first for 5). */
    public volatile int advertisedInfo;
    /** While true the lock also answers sessions that do not authenticate (the app's settings session connects without a challenge). */
    public volatile boolean installMode = true;
    /** Added to the lock's clock, seconds. */
    public volatile long clockOffsetSeconds;

    private final List<byte[]> secrets = new ArrayList<>();
    private final Map<Integer, Integer> settings = new TreeMap<>();
    private final List<String> blacklist = new ArrayList<>();
    private int sequence;
    private int actions;
    private int pings;
    private Integer failNext;
    private boolean busyNext;
    private boolean upgradeTarget;
    private byte[] firmwareImage;
    private int imageBytesReceived;
    private int lastAuthResult = -1;

    /**
     * @param address the lock's Bluetooth address
     * @param base64Key the lock's key as the server gives it in the TBDN (the app uses its first 16 bytes as the secret)
     */
    public AceLockDevice(String address, String base64Key) {
        super(address, "CareLock Ace");
        this.serialNumber = "ACE" + address.replace(":", "").substring(6);
        acceptKey(base64Key);
        settings.put(2, 1);       // audio LOW
        settings.put(4, 8);       // sound window from 08
        settings.put(6, 20);      // sound window to 20
        settings.put(8, 0);       // lock type NORMAL
        settings.put(10, 0);      // clockwise, no boost
        settings.put(12, 5);      // hold time, s
        settings.put(14, 0);      // no magnetic sensor
        settings.put(16, 0);      // user button disabled
        settings.put(20, 0x8000); // low-battery warning by sound
        settings.put(76, 0xF8);   // normal tx power
    }

    /** Also accepts this key (Base64, as in the TBDN). */
    public synchronized void acceptKey(String base64Key) {
        secrets.add(Arrays.copyOf(Base64.getMimeDecoder().decode(base64Key), 16));
    }

    /** Forgets every key; the lock then refuses every authentication. */
    public synchronized void clearKeys() {
        secrets.clear();
    }

    public synchronized int setting(int address) {
        Integer v = settings.get(address);
        return v == null ? 0 : v;
    }

    public synchronized void setSetting(int address, int value) {
        settings.put(address, value & 0xffff);
    }

    public synchronized List<String> blacklist() {
        return new ArrayList<>(blacklist);
    }

    /** The next lock action ends with this status code (a Weekday code) and does not move the bolt. */
    public synchronized void failNextAction(int statusCode) {
        failNext = statusCode;
    }

    /** The next lock action first reports Weekday.UPGRADE_IN_PROGRESS (busy / waiting), then its result. */
    public synchronized void busyNextAction() {
        busyNext = true;
    }

    public synchronized int actionCount() {
        return actions;
    }

    public synchronized int pingCount() {
        return pings;
    }

    /** 0 for the last accepted authentication, a LockAction code for a refused one, -1 before any. */
    public synchronized int lastAuthResult() {
        return lastAuthResult;
    }

    /** True after the app asked for the firmware upgrade and until an image is installed. */
    public synchronized boolean isUpgradeTarget() {
        return upgradeTarget;
    }

    public synchronized byte[] firmwareImage() {
        return firmwareImage == null ? null : firmwareImage.clone();
    }

    /** Bytes of the image received so far in the running transfer. */
    public synchronized int imageBytesReceived() {
        return imageBytesReceived;
    }

    long nowSeconds() {
        return System.currentTimeMillis() / 1000 + clockOffsetSeconds;
    }

    /**
     * Legacy LE scan record: flags, then the manufacturer item of company 1105. An address with the
     * 18:E2:88 prefix advertises the version-1 generic layout (the id is the prefix plus three payload
     * bytes); any other address advertises the version-0 layout (the id is the device address).
     */
    @Override
    public byte[] advertisement() {
        byte[] r = new byte[62];
        r[0] = 2; r[1] = 0x01; r[2] = 0x06;
        r[4] = (byte) 0xFF;
        r[5] = (byte) (COMPANY_ID & 0xff);
        r[6] = (byte) (COMPANY_ID >> 8);
        // Type bits 00 (TYPE_ONE, a lock) and the info nibble.
        byte typeInfo = (byte) (advertisedInfo & 0x0f);
        String hex = address.replace(":", "");
        if (hex.startsWith("18E288")) {
            r[3] = 12;
            r[7] = 0x13; // version 1, header of 3 bytes: data starts at 7 + 3 + 1 = 11
            r[12] = typeInfo;
            r[13] = (byte) Integer.parseInt(hex.substring(6, 8), 16);
            r[14] = (byte) Integer.parseInt(hex.substring(8, 10), 16);
            r[15] = (byte) Integer.parseInt(hex.substring(10, 12), 16);
        } else {
            r[3] = 8;
            r[7] = 0x04; // version 0, header type 4
            r[8] = typeInfo;
        }
        return r;
    }

    @Override
    public synchronized GattSession openGatt(GattLink link) {
        return new Session(link, upgradeTarget);
    }

    private static int u16(byte[] v, int at) {
        return (v[at] & 0xff) | (v[at + 1] & 0xff) << 8;
    }

    private static long u32(byte[] v, int at) {
        return (v[at] & 0xffL) | (v[at + 1] & 0xffL) << 8 | (v[at + 2] & 0xffL) << 16 | (v[at + 3] & 0xffL) << 24;
    }

    /** CRC-16/CCITT (XMODEM: poly 0x1021, init 0), computed bit by bit. */
    static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xffff;
        }
        return crc;
    }

    /** First 16 bytes of SHA-256(secret followed by challenge). */
    private static byte[] expectedResponse(byte[] secret, byte[] challenge) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(secret);
            md.update(challenge);
            return Arrays.copyOf(md.digest(), 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One GATT link. Its role (normal lock or upgrade target) is fixed when it opens. */
    final class Session implements GattSession {
        private static final int AUTH_NONE = 0, AUTH_CHALLENGED = 1, AUTH_READY = 2, AUTH_REFUSED = 3;

        private final GattLink link;
        private final boolean upgrade;
        private boolean notify3001, notify3002;
        private int auth = AUTH_NONE;
        private byte[] challenge;
        private long validFrom, validTo;
        // Upgrade target
        private byte[] image;
        private int expectedCrc;
        private boolean awaitingConfirm;

        Session(GattLink link, boolean upgrade) {
            this.link = link;
            this.upgrade = upgrade;
        }

        @Override
        public void descriptorWritten(UUID characteristic, UUID descriptor, byte[] value) {
            synchronized (AceLockDevice.this) {
                if (!CLIENT_CONFIG.equals(descriptor) || value == null || value.length == 0) return;
                boolean on = (value[0] & 0x01) != 0;
                if (CHAR_3001.equals(characteristic)) notify3001 = on;
                else if (CHAR_3002.equals(characteristic)) notify3002 = on;
            }
        }

        @Override
        public void written(UUID characteristic, byte[] value) {
            synchronized (AceLockDevice.this) {
                if (value == null) return;
                if (upgrade) {
                    upgradeWrite(characteristic, value);
                } else if (CHAR_3001.equals(characteristic)) {
                    controlWrite(value);
                } else if (CHAR_3002.equals(characteristic)) {
                    dataWrite(value);
                }
            }
        }

        @Override
        public void closed() {
        }

        private void send(UUID characteristic, byte... value) {
            boolean on = CHAR_3001.equals(characteristic) ? notify3001 : notify3002;
            if (on) link.notify(characteristic, value);
        }

        // ---- normal mode ----

        /** Auth packet (validFrom, validTo, phone time, 6 zeros, 01 00), then the answer to the challenge. */
        private void controlWrite(byte[] v) {
            if (v.length == 20 && v[18] == 1 && v[19] == 0) {
                validFrom = u32(v, 0);
                validTo = u32(v, 4);
                challenge = new byte[16];
                RANDOM.nextBytes(challenge);
                auth = AUTH_CHALLENGED;
                send(CHAR_3001, challenge.clone());
            } else if (v.length == 16 && auth == AUTH_CHALLENGED) {
                boolean keyOk = false;
                for (byte[] secret : secrets) {
                    keyOk |= MessageDigest.isEqual(expectedResponse(secret, challenge), v);
                }
                long now = nowSeconds();
                int result;
                if (!keyOk) {
                    result = LockAction.KEYS_INVALID;
                } else if (now < validFrom || now > validTo) {
                    result = LockAction.KEYS_EXPIRED;
                } else {
                    result = 0;
                }
                challenge = null;
                auth = result == 0 ? AUTH_READY : AUTH_REFUSED;
                lastAuthResult = result;
                send(CHAR_3001, (byte) result);
            }
        }

        private void dataWrite(byte[] v) {
            if (v.length < 2) return;
            // A session that failed or is in the middle of authentication gets no answers; one that
            // never tried is answered only in install mode.
            if (!(auth == AUTH_READY || (auth == AUTH_NONE && installMode))) return;
            if (Arrays.equals(v, PacketEncoder.PING_PACKET)) {
                pings++;
                return;
            }
            if (Arrays.equals(v, PacketEncoder.START_UPGRADE_PACKET)) {
                upgradeTarget = true;
                imageBytesReceived = 0;
                link.disconnect();
                return;
            }
            switch (v[0]) {
                case 0:
                    if (v.length == 3) action(v[1]);
                    break;
                case 1:
                    settingRequest(v);
                    break;
                case 2:
                    if (v.length == 2) infoRequest(v[1] & 0xff);
                    break;
                case 5:
                    blacklistRequest(v);
                    break;
                default:
                    break;
            }
        }

        /** 00 m f: m is the AceAction (1 unlock, 2 lock, anything else toggles). */
        private void action(int mode) {
            int code;
            if (failNext != null) {
                code = failNext;
                failNext = null;
            } else if (batteryStatus == AccessRight.BATTERY_EMPTY) {
                code = STATUS_BATTERY_DEAD;
            } else {
                code = Weekday.SUCCESS;
                if (mode == AceAction.UNLOCK) locked = false;
                else if (mode == AceAction.LOCK) locked = true;
                else locked = !locked;
            }
            actions++;
            sequence = (sequence + 1) & 0x7f;
            if (busyNext) {
                busyNext = false;
                send(CHAR_3002, status(Weekday.UPGRADE_IN_PROGRESS, mode));
            }
            send(CHAR_3002, status(code, mode));
        }

        /** 00 03 code battery sequence tz p1 p2: param1 is the action asked for, param2 is 1 when the bolt is out. */
        private byte[] status(int code, int mode) {
            int tz = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
            int p2 = locked ? 1 : 0;
            return new byte[]{0, 3, (byte) code, (byte) batteryStatus, (byte) sequence, (byte) tz,
                    (byte) mode, 0, (byte) p2, 0};
        }

        private void infoRequest(int type) {
            switch (type) {
                case 0:
                    send(CHAR_3002, (byte) 2, (byte) 0, (byte) batteryStatus, (byte) batteryPercent,
                            (byte) (batteryMillivolts & 0xff), (byte) (batteryMillivolts >> 8));
                    break;
                case 1:
                    send(CHAR_3002, text(1, serialNumber));
                    break;
                case 2:
                    send(CHAR_3002, text(2, name));
                    break;
                case 3:
                    send(CHAR_3002, text(3, necVersion));
                    break;
                case 4:
                    send(CHAR_3002, text(4, firmwareVersion));
                    break;
                case 6:
                    send(CHAR_3002, (byte) 2, (byte) 6, (byte) productType);
                    break;
                default:
                    send(CHAR_3002, (byte) 2, (byte) type);
                    break;
            }
        }

        private byte[] text(int type, String s) {
            byte[] t = s.getBytes(StandardCharsets.US_ASCII);
            byte[] b = new byte[t.length + 2];
            b[0] = 2;
            b[1] = (byte) type;
            System.arraycopy(t, 0, b, 2, t.length);
            return b;
        }

        /** 01 00 a a: read; 01 01 a a v v: write; 01 02: the lock's clock. */
        private void settingRequest(byte[] v) {
            if (v[1] == 0 && v.length == 4) {
                int a = u16(v, 2);
                int value = AceLockDevice.this.setting(a);
                send(CHAR_3002, (byte) 1, (byte) 0, v[2], v[3], (byte) value, (byte) (value >> 8));
            } else if (v[1] == 1 && v.length == 6) {
                settings.put(u16(v, 2), u16(v, 4));
                send(CHAR_3002, v.clone());
            } else if (v[1] == 2 && v.length == 2) {
                long t = nowSeconds();
                send(CHAR_3002, (byte) 1, (byte) 2, (byte) t, (byte) (t >> 8), (byte) (t >> 16), (byte) (t >> 24));
            }
        }

        /** 05 01 + 6 address bytes, lowest first: add; 05 00: clear. The reply's third byte is 0 for done. */
        private void blacklistRequest(byte[] v) {
            if (v[1] == 1 && v.length == 8) {
                StringBuilder a = new StringBuilder();
                for (int i = 7; i >= 2; i--) {
                    if (i < 7) a.append(':');
                    a.append(String.format("%02X", v[i] & 0xff));
                }
                String entry = a.toString();
                boolean ok = blacklist.contains(entry) || blacklist.size() < BLACKLIST_SIZE;
                if (ok && !blacklist.contains(entry)) blacklist.add(entry);
                send(CHAR_3002, (byte) 5, (byte) 1, (byte) (ok ? 0 : 1));
            } else if (v[1] == 0 && v.length == 2) {
                blacklist.clear();
                send(CHAR_3002, (byte) 5, (byte) 0, (byte) 0);
            }
        }

        // ---- upgrade target ----

        /**
         * 3002 takes the header (00, size u32, crc16, little endian) and the confirmation (01); 3001 takes the
         * image. Replies go out on 3002: 1 send the image, 2 confirm, 3 done, 4 to 7 errors.
         */
        private void upgradeWrite(UUID characteristic, byte[] v) {
            if (CHAR_3002.equals(characteristic)) {
                if (v.length == 7 && v[0] == 0) {
                    long size = u32(v, 1);
                    if (size <= 0 || size > MAX_IMAGE_SIZE) {
                        send(CHAR_3002, (byte) FW_INVALID_SIZE);
                        return;
                    }
                    image = new byte[(int) size];
                    expectedCrc = u16(v, 5);
                    imageBytesReceived = 0;
                    awaitingConfirm = false;
                    send(CHAR_3002, (byte) FW_SEND_IMAGE);
                } else if (v.length == 1 && v[0] == 1 && awaitingConfirm) {
                    firmwareImage = image;
                    image = null;
                    awaitingConfirm = false;
                    upgradeTarget = false;
                    if (firmwareAfterUpgrade != null) firmwareVersion = firmwareAfterUpgrade;
                    if (necAfterUpgrade != null) necVersion = necAfterUpgrade;
                    send(CHAR_3002, (byte) FW_DONE);
                    // The lock restarts with the new image.
                    link.disconnect();
                } else {
                    send(CHAR_3002, (byte) FW_INVALID_COMMAND);
                }
            } else if (CHAR_3001.equals(characteristic)) {
                if (image == null || awaitingConfirm) {
                    send(CHAR_3002, (byte) FW_INVALID_COMMAND);
                    return;
                }
                if (imageBytesReceived + v.length > image.length) {
                    image = null;
                    send(CHAR_3002, (byte) FW_OVERFLOW);
                    return;
                }
                System.arraycopy(v, 0, image, imageBytesReceived, v.length);
                imageBytesReceived += v.length;
                if (imageBytesReceived == image.length) {
                    if (crc16(image) != expectedCrc) {
                        image = null;
                        send(CHAR_3002, (byte) FW_BAD_CRC);
                    } else {
                        awaitingConfirm = true;
                        send(CHAR_3002, (byte) FW_CONFIRM);
                    }
                }
            }
        }
    }
}
