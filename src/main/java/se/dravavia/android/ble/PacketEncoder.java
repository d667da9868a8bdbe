/*
 * Builds the byte packets that LockConnection writes to the lock. Most packets are a header byte
 * and a sub-type byte followed by little-endian fields. The lock-mode packet starts with 0, and
 * the login packet built by buildPacket has no header. buildPacket takes the validity window from
 * an AuthChallenge and a current timestamp from computeTimestamp. Every builder returns a new
 * array, while the two public constants stay shared.
 */
package se.dravavia.android.ble;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PacketEncoder {
    private static final String TAG = "a";

    /**
     * Width codes for encodeInt: SHORT yields two bytes and INT four. values returns a copy so the
     * shared array stays unchanged.
     */
    static final class ByteWidth {
        public static final int SHORT = 1;
        public static final int INT = 2;
        private static final int[] VALUES = {SHORT, INT};

        public static int[] values() {
            return VALUES.clone();
        }
    }

    /**
     * Writes the low byte first, e.g. 0x12345678 with INT gives 78 56 34 12 and 300 with SHORT
     * gives 2C 01. Bytes beyond the width are dropped, and any other width code returns null.
     */
    private static byte[] encodeInt(int i, int byteWidth) {
        byte[] a = null;

        switch (byteWidth) {
            case ByteWidth.SHORT:
                a = new byte[]{
                        (byte) (i & 0xff),
                        (byte) ((i >> 8) & 0xff)
                };
                break;
            case ByteWidth.INT:
                a = new byte[]{
                        (byte) (i & 0xff),
                        (byte) ((i >> 8) & 0xff),
                        (byte) ((i >> 16) & 0xff),
                        (byte) ((i >> 24) & 0xff)
                };
                break;
        }

        return a;
    }

    /**
     * Lays out 20 bytes: start, end and timestamp as four-byte little-endian values, six zero
     * bytes, then 1 as a two-byte value. A positive seconds field is used first; otherwise the
     * matching Date must be set.
     */
    public static byte[] buildPacket(AuthChallenge mChallenge) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();

        int timestamp = computeTimestamp(mChallenge.timeZoneHours);

        int startSeconds = mChallenge.startSeconds > 0 ? mChallenge.startSeconds : (int) (mChallenge.startDate.getTime() / 1000);
        int endSeconds = mChallenge.endSeconds > 0 ? mChallenge.endSeconds : (int) (mChallenge.endDate.getTime() / 1000);

        byte[] extraData = new byte[6];

        try {
            b.write(encodeInt(startSeconds, ByteWidth.INT));
            b.write(encodeInt(endSeconds, ByteWidth.INT));
            b.write(encodeInt(timestamp, ByteWidth.INT));
            b.write(extraData);
            b.write(encodeInt(1, ByteWidth.SHORT));
        } catch (IOException ignored) {
            return null;
        }

        return b.toByteArray();
    }

    /**
     * Returns current epoch seconds shifted by the device's whole-hour offset minus timeZoneHours.
     * E.g. at UTC+2 with "1", hourDiff is one hour in milliseconds, so the result is one hour
     * before now. Null means no shift, and an unparsable string counts as 0, which shifts by the
     * whole local offset. Offsets are truncated to whole hours, so UTC+5:30 counts as 5.
     */
    private static int computeTimestamp(String timeZoneHours) {
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getOffset(new Date(System.currentTimeMillis()).getTime());

        long timeZoneDelta = 0;

        long tzOffset = offset;
        long offsetHours = TimeUnit.HOURS.convert(tzOffset, TimeUnit.MILLISECONDS);
        long hourDiff = 0;

        if (timeZoneHours != null) {
            try {
                timeZoneDelta = Long.parseLong(timeZoneHours);
            } catch (NumberFormatException ignore) {
                /* Ignore invalid hour diff */
            }

            long hours = offsetHours - timeZoneDelta;
            long seconds = hours * 60 * 60;
            long millis = seconds * 1000;

            hourDiff = millis;
        }

        // Calendar's time in milliseconds is epoch-based, so tz does not change this value; only
        // hourDiff does.
        Calendar now = Calendar.getInstance(tz);

        long normalized = now.getTimeInMillis() - hourDiff;

        if (normalized % Integer.MAX_VALUE == 1) {
            return (int) (normalized / 1000);
        }

        int seconds = (int) (normalized / 1000);

        return seconds;
    }

    /**
     * The first byte is always 0. The second is 1 for PEDESTRIAN, 2 for VECHILE and 0 for any
     * other mode. The third has bit 0x80 set for continuous scanning, e.g. PEDESTRIAN with
     * scanning gives 00 01 80.
     */
    public static byte[] buildLockMode(int lockMode, boolean continuousScan) {
        byte[] b = new byte[3];
        byte first = 0, second = 0, third = 0;

        first |= 0;

        switch (lockMode) {
            case LockMode.PEDESTRIAN:
                second |= 1;
                break;
            case LockMode.VECHILE:
                second |= 2;
                break;
            default:
                second |= 0;
                break;
        }

        third |= 0;

        if (continuousScan) third |= 0x80;

        b[0] = first;
        b[1] = second;
        b[2] = third;

        return b;
    }

    /**
     * Header 2 plus a field code; LockConnection switches on byte 1 of the reply using the same
     * codes 1, 2, 3, 4 and 6.
     */
    public static byte[] buildInfoRequest(int type) {
        byte[] b = new byte[2];

        b[0] = 2;
        b[1] = (byte) type;

        return b;
    }

    /**
     * Header 1, sub 0, then the low 16 bits of claim with the low byte first, e.g. 300 gives 01 00
     * 2C 01.
     */
    public static byte[] buildLogRequest(int claim) {
        byte[] b = new byte[4];

        b[0] = 1;
        b[1] = 0;
        b[2] = (byte) (claim & 0xff);
        b[3] = (byte) ((claim >> 8) & 0xff);

        return b;
    }

    /**
     * Header 1, sub 1, then both values as 16-bit little-endian; LockConnection counts header-1
     * sub-1 replies toward onReady.
     */
    public static byte[] buildLogRangeRequest(int fromClaim, int toClaim) {
        byte[] b = new byte[6];

        b[0] = 1;
        b[1] = 1;
        b[2] = (byte) (fromClaim & 0xff);
        b[3] = (byte) ((fromClaim >> 8) & 0xff);
        b[4] = (byte) (toClaim & 0xff);
        b[5] = (byte) ((toClaim >> 8) & 0xff);

        return b;
    }

    /**
     * Header 1, sub 2; LockConnection reads a six-byte reply with this sub-type as a seconds
     * value.
     */
    public static byte[] buildSystemLogRequest() {
        byte[] b = new byte[2];

        b[0] = 1;
        b[1] = 2;

        return b;
    }

    /**
     * Header 3 with sub 1, and buildLockLogStart with sub 2. LockConnection queues them after a
     * three-byte start reply and gathers 14-byte replies carrying the same sub as log chunks.
     */
    public static byte[] buildSystemLogStart() {
        byte[] b = new byte[3];

        b[0] = 3;
        b[1] = 1;
        b[2] = 1;

        return b;
    }

    public static byte[] buildLockLogStart() {
        byte[] b = new byte[3];

        b[0] = 3;
        b[1] = 2;
        b[2] = 1;

        return b;
    }

    public static byte[] buildLogAck() {
        byte[] b = new byte[3];

        b[0] = 4;
        b[1] = 0;
        b[2] = 1;

        return b;
    }

    public static byte[] buildLogDone() {
        byte[] b = new byte[2];

        b[0] = 5;
        b[1] = 0;

        return b;
    }

    /**
     * Header 5, sub 1, then the first six bytes of packet; a packet shorter than six bytes makes
     * System.arraycopy throw IndexOutOfBoundsException.
     */
    public static byte[] buildAuthPacket(byte[] packet) {
        byte[] b = new byte[8];

        b[0] = 5;
        b[1] = 1;

        System.arraycopy(packet, 0, b, 2, 6);

        return b;
    }

    /**
     * Keep-alive packet (header 7), sent every 80 s while a settings session waits for the user.
     * It needs no answer; LockConnection only logs a header-7 reply.
     */
    public static final byte[] PING_PACKET = {7, 0};

    /**
     * Asks the lock to restart as the firmware upgrade target (header 6). The lock then drops the
     * link and advertises as the upgrade target.
     */
    public static final byte[] START_UPGRADE_PACKET = {6, 1};

    /**
     * Returns a copy, so a caller that changes its array leaves the shared constant intact.
     */
    public static byte[] ping() {
        return PING_PACKET.clone();
    }

    public static byte[] startUpgrade() {
        return START_UPGRADE_PACKET.clone();
    }
}
