// Stand-in for the BT "common" door lock hardware (CareLock Standard/Gate/ASSA 2000/4k; not part of the app), reached
// over RFCOMM. It answers the app's own framing and commands (managers/bt: MessageReader/MessageWriter, BaseCommand,
// Response, LoginCommand, TimedCommand, the config commands, UpgradeCommand): login with an MD2 challenge over the
// lock's key, status polling, lock/unlock, lock config and timing, program info, and the firmware image transfer.
package standin.devices;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.dravavia.tesapp.managers.bt.commonlock.LockConfig;
import se.dravavia.tesapp.managers.bt.commonlock.LockTiming;
import se.dravavia.tesapp.managers.bt.commonlock.MessageWriter;
import se.dravavia.tesapp.managers.bt.commonlock.ProgramInfo;
import se.dravavia.tesapp.managers.bt.protocol.command.LockCommand;
import se.dravavia.tesapp.managers.bt.protocol.command.UnlockCommand;

public final class BtLockDevice extends StandinDevice {

    // Command ids, as the app's command classes return them from getCommandId().
    static final int LOGIN = 10;          // LoginCommand
    static final int CHALLENGE = 11;      // LoginCommand.ChallengeCommand
    static final int STATUS = 12;         // LongRunningCommand
    static final int READ_CONFIG = 50;    // LockConfigCommand
    static final int WRITE_CONFIG = 51;   // WriteLockConfigCommand
    static final int READ_TIMING = 54;    // ExtendedConfigCommand
    static final int WRITE_TIMING = 55;   // WriteExtendedConfigCommand
    static final int READ_PROGRAM = 60;   // ShortConfigCommand
    static final int UPGRADE_HEADER = 61; // UpgradeCommand
    static final int UPGRADE_CHUNK = 62;  // UpgradeCommand.TransferStep
    static final int UPGRADE_VERIFY = 63; // UpgradeCommand.VerifyStep

    public static final int STATUS_OK = 1;
    /** The codes BtLockManager maps: 7 battery dead, 71 invalid or expired key. */
    public static final int STATUS_BATTERY_DEAD = 7;
    public static final int STATUS_KEY_REFUSED = 71;
    /** Any other refusal (unknown command, bad request, bad image). The app only knows that it is not 1. */
    public static final int STATUS_FAILED = 2;
    /** Chunk size of the image transfer (ProgramImage.chunkSize). */
    public static final int CHUNK_SIZE = 128;
    public static final int MAX_IMAGE_SIZE = 1024 * 1024;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Config (command 50/51). lockType 1 Standard, 2 Gate, 3 ASSA 2000, 4 4k. */
    public final LockConfig config = new LockConfig();
    /** Motor timing (command 54/55). */
    public final LockTiming timing = new LockTiming();
    /** Program info (command 60). */
    public final ProgramInfo program = new ProgramInfo();

    public volatile boolean locked = true;
    public volatile int batteryMillivolts = 7800;
    /** While true the lock takes configuration and lock/unlock without a login (the app's settings session never logs in). */
    public volatile boolean installMode = true;
    /** Added to the lock's clock, ms (a lock whose clock is off makes the app fetch a temporary key). */
    public volatile long clockOffsetMillis;
    /** Status polls that answer "busy" before a lock or unlock is done. */
    public volatile int motorPolls = 1;
    /** Status polls that answer "busy" after a restart with a new image. */
    public volatile int installPolls = 2;
    /** Program version the lock reports after an accepted image ({version, subversion, build}), or null to keep it. */
    public volatile int[] versionAfterUpgrade;

    private final List<byte[]> keys = new ArrayList<>();
    private String failNextMessage;
    private int logins, refusedLogins;
    // The lock's running operation, polled with command 12; it outlives a link (after an upgrade).
    private int busyPolls;
    private boolean operationOk = true;
    private String operationMessage;
    // Image transfer
    private int imageType;
    private int imageSequence;
    private byte[] image;
    private BitSet imageChunks;
    private byte[] imageSignature;
    private boolean imageVerified;
    private byte[] installedImage;

    /**
     * @param address the lock's Bluetooth address
     * @param base64Key the lock's key as the server gives it in the TBDN
     */
    public BtLockDevice(String address, String base64Key) {
        super(address, "CareLock");
        acceptKey(base64Key);
        config.isMountedRight = true;
        config.motorOption = false;
        config.batteryGoodLevelThreshold = 7500;
        config.batteryBadLevelThreshold = 6400;
        config.batteryLowLevel = 7000;
        config.sessionMaxTime = 60;
        config.minimumWakeTime = 10;
        config.isSoundEnabled = true;
        config.lockType = 1;
        byte[] serial = ("BT" + address.replace(":", "").substring(4)).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(serial, 0, config.serialNumber, 0, Math.min(serial.length, config.serialNumber.length));
        timing.minTimeLock = 200;
        timing.minTimeUnlock = 200;
        timing.maxTimeLock = 3000;
        timing.maxTimeUnlock = 3000;
        timing.bumpLimitLock = 400;
        timing.slopeLimitLock = 50;
        timing.bumpLengthLock = 100;
        timing.bumpLimitUnlock = 400;
        timing.slopeLimitUnlock = 50;
        timing.bumpLengthUnlock = 100;
        timing.hardDropLimit = 0xFFFF;
        timing.hardCurrentLimit = 900;
        timing.hardCurrentDerivateLimit = 30;
        timing.hardCurrentBoostTime = 0;
        timing.holdTimeUnlock = 5;
        program.programVersion = 0;
        program.programSubversion = 9;
        program.programBuild = 5;
        program.bc4Major = 2;
        program.bc4Minor = 1;
        program.programTypeCodeH = 0;
        program.programTypeCodeL = 1;
        program.hardwareTypeH = 0;
        program.hardwareTypeL = 13;
    }

    /** Also accepts this key (Base64, as in the TBDN), for example a temporary key the server hands out. */
    public synchronized void acceptKey(String base64Key) {
        keys.add(Base64.getMimeDecoder().decode(base64Key));
    }

    public synchronized void clearKeys() {
        keys.clear();
    }

    /** The next lock or unlock fails after the motor ran, with this (at most 8 characters) message. */
    public synchronized void failNextOperation(String message) {
        failNextMessage = message;
    }

    public synchronized int loginCount() {
        return logins;
    }

    public synchronized int refusedLoginCount() {
        return refusedLogins;
    }

    /** The last installed image, or null. */
    public synchronized byte[] installedImage() {
        return installedImage == null ? null : installedImage.clone();
    }

    /** The signature bytes sent with the last upgrade header, or null. */
    public synchronized byte[] imageSignature() {
        return imageSignature == null ? null : imageSignature.clone();
    }

    /** Image type sent with the last upgrade header (1 NEC, 2 BC). */
    public synchronized int imageType() {
        return imageType;
    }

    /** Checksum ("sequence") sent with the last upgrade header. */
    public synchronized int imageSequence() {
        return imageSequence;
    }

    /** Image bytes received in the running transfer. */
    public synchronized int imageBytesReceived() {
        return image == null ? 0 : Math.min(imageChunks.cardinality() * CHUNK_SIZE, image.length);
    }

    @Override
    public int deviceClass() {
        return UNCATEGORIZED_DEVICE_CLASS;
    }

    @Override
    public StreamSession openStream(OutputStream toPhone) {
        return new Session(toPhone);
    }

    private long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    private boolean batteryDead() {
        return batteryMillivolts <= config.batteryBadLevelThreshold;
    }

    /** Bit 15 low, bit 14 bad, bits 0-13 the level in mV. */
    private int batteryWord() {
        int lowLevel = config.batteryLowLevel != -2 ? config.batteryLowLevel : config.batteryGoodLevelThreshold;
        int w = batteryMillivolts & 0x3FFF;
        if (batteryDead()) w |= 1 << 14;
        if (batteryMillivolts <= lowLevel) w |= 1 << 15;
        return w;
    }

    /** The MD2 digest of the key bytes followed by the challenge. */
    private static byte[] md2(byte[] key, byte[] challenge) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD2");
            md.update(key);
            md.update(challenge);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Six bytes year-2000, month, day, hour, minute, second in the default time zone. */
    private static Date readDate(DataInputStream in) throws IOException {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000 + in.readUnsignedByte(), in.readUnsignedByte() - 1, in.readUnsignedByte(),
                in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
        return c.getTime();
    }

    /** One command record of a frame: id u16, length u32, payload, flags u8 (1 = another record follows). */
    static final class Record {
        final int id;
        final byte[] payload;
        final int flags;

        Record(int id, byte[] payload, int flags) {
            this.id = id;
            this.payload = payload;
            this.flags = flags;
        }
    }

    /** One RFCOMM link. */
    final class Session implements StreamSession {
        private final OutputStream out;
        private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
        private boolean inFrame, escaped;
        private boolean loggedIn;
        private byte[] challenge;
        private Date validFrom, validTo;
        private final List<Record> pending = new ArrayList<>();

        Session(OutputStream out) {
            this.out = out;
        }

        @Override
        public void received(byte[] data, int offset, int length) throws IOException {
            for (int i = offset; i < offset + length; i++) {
                int b = data[i] & 0xff;
                if (b == MessageWriter.FRAME_START) {
                    incoming.reset();
                    inFrame = true;
                    escaped = false;
                } else if (!inFrame) {
                    // Bytes outside a frame are noise.
                } else if (b == MessageWriter.FRAME_END) {
                    inFrame = false;
                    run(incoming.toByteArray());
                } else if (b == MessageWriter.ESCAPE) {
                    escaped = true;
                } else {
                    incoming.write(escaped ? b ^ 0x20 : b);
                    escaped = false;
                }
            }
        }

        @Override
        public void closed() {
            synchronized (BtLockDevice.this) {
                // A verified image is installed when the lock restarts, which it does when the link drops.
                if (imageVerified) {
                    installedImage = image;
                    image = null;
                    imageVerified = false;
                    if (versionAfterUpgrade != null) {
                        program.programVersion = versionAfterUpgrade[0];
                        program.programSubversion = versionAfterUpgrade[1];
                        program.programBuild = versionAfterUpgrade[2];
                    }
                    busyPolls = installPolls;
                    operationOk = true;
                    operationMessage = null;
                }
            }
        }

        /** Checks the checksum byte (sum of the others modulo 256) and runs the frame's records. */
        private void run(byte[] f) throws IOException {
            if (f.length < 2) return;
            int sum = 0;
            for (int i = 0; i < f.length - 1; i++) sum += f[i] & 0xff;
            if ((sum & 0xff) != (f[f.length - 1] & 0xff)) return;
            List<Record> records = new ArrayList<>();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(f, 0, f.length - 1));
            try {
                while (in.available() >= 7) {
                    int id = in.readUnsignedShort();
                    int len = in.readInt();
                    if (len < 0 || len > in.available()) return;
                    byte[] payload = new byte[len];
                    in.readFully(payload);
                    int flags = in.available() > 0 ? in.readUnsignedByte() : 0;
                    records.add(new Record(id, payload, flags));
                }
            } catch (IOException e) {
                return;
            }
            synchronized (BtLockDevice.this) {
                for (int i = 0; i < records.size(); i++) {
                    Record r = records.get(i);
                    if (r.id == LOGIN) {
                        // The records after a login with flags 1 wait for the answer to the challenge.
                        pending.clear();
                        if (r.flags == 1) pending.addAll(records.subList(i + 1, records.size()));
                        login(r.payload);
                        return;
                    }
                    command(r);
                }
            }
        }

        private void login(byte[] payload) throws IOException {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
                validFrom = readDate(in);
                validTo = readDate(in);
                readDate(in); // the phone's time
            } catch (IOException e) {
                reply(LOGIN, STATUS_FAILED, null);
                return;
            }
            loggedIn = false;
            challenge = new byte[16];
            RANDOM.nextBytes(challenge);
            reply(LOGIN, STATUS_OK, challenge);
        }

        private void command(Record r) throws IOException {
            int id = r.id;
            if (id == CHALLENGE) {
                challenge(r.payload);
            } else if (id == STATUS) {
                status();
            } else if (!loggedIn && !installMode) {
                reply(id, STATUS_KEY_REFUSED, null);
            } else if (id == UnlockCommand.COMMAND_ID || id == LockCommand.COMMAND_ID) {
                move(id);
            } else if (id == READ_CONFIG) {
                reply(id, STATUS_OK, configBytes());
            } else if (id == WRITE_CONFIG) {
                reply(id, writeConfig(r.payload) ? STATUS_OK : STATUS_FAILED, null);
            } else if (id == READ_TIMING) {
                reply(id, STATUS_OK, timingBytes());
            } else if (id == WRITE_TIMING) {
                reply(id, writeTiming(r.payload) ? STATUS_OK : STATUS_FAILED, null);
            } else if (id == READ_PROGRAM) {
                reply(id, STATUS_OK, new byte[]{(byte) program.programVersion, (byte) program.programSubversion,
                        (byte) program.programBuild, (byte) program.bc4Major, (byte) program.bc4Minor,
                        (byte) program.programTypeCodeH, (byte) program.programTypeCodeL,
                        (byte) program.hardwareTypeH, (byte) program.hardwareTypeL});
            } else if (id == UPGRADE_HEADER) {
                reply(id, upgradeHeader(r.payload) ? STATUS_OK : STATUS_FAILED, null);
            } else if (id == UPGRADE_CHUNK) {
                reply(id, upgradeChunk(r.payload) ? STATUS_OK : STATUS_FAILED, null);
            } else if (id == UPGRADE_VERIFY) {
                imageVerified = image != null && imageChunks.cardinality() == (image.length + CHUNK_SIZE - 1) / CHUNK_SIZE;
                reply(id, imageVerified ? STATUS_OK : STATUS_FAILED, null);
            } else {
                reply(id, STATUS_FAILED, null);
            }
        }

        /** MD2(key, challenge) for one of the lock's keys, and the lock's clock inside the login's validity. */
        private void challenge(byte[] answer) throws IOException {
            boolean ok = false;
            if (challenge != null) {
                for (byte[] key : keys) {
                    ok |= MessageDigest.isEqual(md2(key, challenge), answer);
                }
                long now = now();
                ok &= validFrom != null && now >= validFrom.getTime() && now <= validTo.getTime() + 999;
            }
            challenge = null;
            List<Record> next = new ArrayList<>(pending);
            pending.clear();
            if (!ok) {
                loggedIn = false;
                refusedLogins++;
                reply(next.isEmpty() ? CHALLENGE : next.get(0).id, STATUS_KEY_REFUSED, null);
                return;
            }
            loggedIn = true;
            logins++;
            if (next.isEmpty()) {
                reply(CHALLENGE, STATUS_OK, null);
            } else {
                for (Record r : next) command(r);
            }
        }

        /** Reply data: busy u8, ok u8, and an 8-byte message when the operation failed. */
        private void status() throws IOException {
            if (busyPolls > 0) {
                busyPolls--;
                reply(STATUS, STATUS_OK, new byte[]{1, 0});
            } else if (operationOk) {
                reply(STATUS, STATUS_OK, new byte[]{0, 1});
            } else {
                byte[] data = new byte[10];
                Arrays.fill(data, 2, 10, (byte) ' ');
                byte[] m = operationMessage.getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(m, 0, data, 2, Math.min(8, m.length));
                reply(STATUS, STATUS_OK, data);
            }
        }

        private void move(int id) throws IOException {
            if (batteryDead()) {
                reply(id, STATUS_BATTERY_DEAD, null);
                return;
            }
            busyPolls = motorPolls;
            if (failNextMessage != null) {
                operationOk = false;
                operationMessage = failNextMessage;
                failNextMessage = null;
            } else {
                operationOk = true;
                operationMessage = null;
                locked = id == LockCommand.COMMAND_ID;
            }
            reply(id, STATUS_OK, null);
        }

        private byte[] configBytes() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(b);
            o.writeByte(config.isMountedRight ? 1 : 0);
            o.writeByte(config.motorOption ? 1 : 0);
            o.writeShort(config.batteryGoodLevelThreshold);
            o.writeShort(config.batteryBadLevelThreshold);
            o.writeShort(config.sessionMaxTime);
            o.writeShort(config.minimumWakeTime);
            o.writeByte(config.isSoundEnabled ? 1 : 0);
            o.writeByte(config.lockType);
            o.write(config.serialNumber, 0, 10);
            if (config.batteryLowLevel != -2) o.writeShort(config.batteryLowLevel);
            return b.toByteArray();
        }

        private boolean writeConfig(byte[] p) throws IOException {
            if (p.length != 12 && p.length != 14) return false;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(p));
            config.isMountedRight = in.readUnsignedByte() == 1;
            config.motorOption = in.readUnsignedByte() == 1;
            config.batteryGoodLevelThreshold = in.readUnsignedShort();
            config.batteryBadLevelThreshold = in.readUnsignedShort();
            config.sessionMaxTime = in.readUnsignedShort();
            config.minimumWakeTime = in.readUnsignedShort();
            config.isSoundEnabled = in.readUnsignedByte() == 1;
            config.lockType = in.readUnsignedByte();
            if (p.length == 14) config.batteryLowLevel = in.readUnsignedShort();
            return true;
        }

        private byte[] timingBytes() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(b);
            for (int v : timingValues()) o.writeShort(v);
            // The app takes the two trailing values only together (boost u8, hold time u16).
            if (timing.hardCurrentBoostTime != -2 && timing.holdTimeUnlock != -2) {
                o.writeByte(timing.hardCurrentBoostTime);
                o.writeShort(timing.holdTimeUnlock);
            }
            return b.toByteArray();
        }

        private int[] timingValues() {
            LockTiming t = timing;
            return new int[]{t.minTimeLock, t.minTimeUnlock, t.maxTimeLock, t.maxTimeUnlock, t.bumpLimitLock,
                    t.slopeLimitLock, t.bumpLengthLock, t.bumpLimitUnlock, t.slopeLimitUnlock, t.bumpLengthUnlock,
                    t.hardDropLimit, t.hardCurrentLimit, t.hardCurrentDerivateLimit};
        }

        /** 13 u16 values, then the boost time (u8) and the hold time (u16) when sent. */
        private boolean writeTiming(byte[] p) throws IOException {
            int rest = p.length - 26;
            if (rest < 0 || rest > 3) return false;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(p));
            LockTiming t = timing;
            t.minTimeLock = in.readUnsignedShort();
            t.minTimeUnlock = in.readUnsignedShort();
            t.maxTimeLock = in.readUnsignedShort();
            t.maxTimeUnlock = in.readUnsignedShort();
            t.bumpLimitLock = in.readUnsignedShort();
            t.slopeLimitLock = in.readUnsignedShort();
            t.bumpLengthLock = in.readUnsignedShort();
            t.bumpLimitUnlock = in.readUnsignedShort();
            t.slopeLimitUnlock = in.readUnsignedShort();
            t.bumpLengthUnlock = in.readUnsignedShort();
            t.hardDropLimit = in.readUnsignedShort();
            t.hardCurrentLimit = in.readUnsignedShort();
            t.hardCurrentDerivateLimit = in.readUnsignedShort();
            if (rest == 1 || rest == 3) t.hardCurrentBoostTime = in.readUnsignedByte();
            if (rest >= 2) t.holdTimeUnlock = in.readShort();
            return true;
        }

        /** type u8 (1 NEC, 2 BC), size u32, sequence u32, index of the last whole chunk u16, signature. */
        private boolean upgradeHeader(byte[] p) throws IOException {
            if (p.length < 11) return false;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(p));
            int type = in.readUnsignedByte();
            int size = in.readInt();
            int sequence = in.readInt();
            int lastChunk = in.readUnsignedShort();
            if ((type != 1 && type != 2) || size <= 0 || size > MAX_IMAGE_SIZE || lastChunk != size / CHUNK_SIZE - 1) {
                return false;
            }
            imageType = type;
            imageSequence = sequence;
            imageSignature = Arrays.copyOfRange(p, 11, p.length);
            image = new byte[size];
            imageChunks = new BitSet();
            imageVerified = false;
            return true;
        }

        /** offset u32, length u16, then always CHUNK_SIZE bytes (padded with 0xFF). */
        private boolean upgradeChunk(byte[] p) throws IOException {
            if (image == null || p.length != 6 + CHUNK_SIZE) return false;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(p));
            int offset = in.readInt();
            int len = in.readUnsignedShort();
            if (offset < 0 || offset % CHUNK_SIZE != 0 || len > CHUNK_SIZE || offset + len > image.length) return false;
            System.arraycopy(p, 6, image, offset, len);
            imageChunks.set(offset / CHUNK_SIZE);
            return true;
        }

        /** id u16, status u16, battery u16, the lock's clock (6 bytes), then data length u32 and data when there is data. */
        private void reply(int id, int status, byte[] data) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(b);
            o.writeShort(id);
            o.writeShort(status);
            o.writeShort(batteryWord());
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now());
            o.writeByte(c.get(Calendar.YEAR) - 2000);
            o.writeByte(c.get(Calendar.MONTH) + 1);
            o.writeByte(c.get(Calendar.DAY_OF_MONTH));
            o.writeByte(c.get(Calendar.HOUR_OF_DAY));
            o.writeByte(c.get(Calendar.MINUTE));
            o.writeByte(c.get(Calendar.SECOND));
            if (data != null) {
                o.writeInt(data.length);
                o.write(data);
            }
            out.write(frame(b.toByteArray()));
            out.flush();
        }

        /** Start byte, the data and its checksum (sum modulo 256) with C0, C1 and 7D escaped as 7D, b ^ 0x20, end byte. */
        private byte[] frame(byte[] data) {
            ByteArrayOutputStream f = new ByteArrayOutputStream(data.length + 8);
            f.write(MessageWriter.FRAME_START);
            int sum = 0;
            for (byte x : data) {
                sum += x & 0xff;
                escape(f, x & 0xff);
            }
            escape(f, sum & 0xff);
            f.write(MessageWriter.FRAME_END);
            return f.toByteArray();
        }

        private void escape(ByteArrayOutputStream f, int b) {
            if (b == MessageWriter.FRAME_START || b == MessageWriter.FRAME_END || b == MessageWriter.ESCAPE) {
                f.write(MessageWriter.ESCAPE);
                f.write(b ^ 0x20);
            } else {
                f.write(b);
            }
        }
    }
}
