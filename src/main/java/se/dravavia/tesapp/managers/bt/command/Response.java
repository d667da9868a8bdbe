/*
 * Parses the common header that starts every lock reply and holds its status, battery bits, lock
 * timestamp and data length. Subclasses read their own data from the same stream after this
 * constructor returns. verifyStatus turns a non-1 status into a LockException unless strictMode is
 * set.
 */
package se.dravavia.tesapp.managers.bt.command;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import se.dravavia.tesapp.managers.bt.commonlock.LockException;

/**
 * This is the base for all responses from the lock.
 *
 */
public class Response {
    private int commandId;
    int statusCode;
    int batteryLevel;
    int badBattery = -1;
    int lowBattery = -1;
    Date timestamp;
    int dataLength;
    boolean strictMode = false;

    public Response(DataInputStream input) throws IOException {
        parse(input);
    }

    /**
     * Header: a command id short, a status short, a battery short and six date bytes, then a
     * four-byte data length only if bytes are still available; otherwise dataLength keeps its
     * previous value, 0 for a new Response.
     */
    private void parse(DataInputStream input) throws IOException {
        while (true) {
            commandId = input.readShort();
            timber.log.Timber.i("cmdId= %s", commandId);
            statusCode = input.readShort();
            timber.log.Timber.i("statusCode= %s", statusCode);
            int level = input.readShort();
            timber.log.Timber.i("level= %s", level);
            // The top two bits are flags and the low 14 bits are the level: a raw 0xC1F4 sets both
            // badBattery and lowBattery and gives batteryLevel 500.
            badBattery = level >>> 14 & 1;
            lowBattery = level >>> 15 & 1;
            batteryLevel = level & 16383;// 0011111111111111
            timber.log.Timber.i("batteryLevel= %s", batteryLevel);
            timber.log.Timber.i("badBatt= %s", badBattery);
            timber.log.Timber.i("lowBatt= %s", lowBattery);
            // The year byte is an offset from 2000 and the month is 1-based, hence month - 1 for
            // Calendar.
            int year = input.read() + 2000;
            int month = input.read();
            int day = input.read();
            int hour = input.read();
            int minute = input.read();
            int second = input.read();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            timestamp = calendar.getTime();
            if (input.available() > 0) {
                dataLength = input.readInt();
            }
            // Frames with command id 2 are discarded: their data is skipped and the next header is
            // parsed into the same fields.
            if (commandId != 2) {
                break;
            }
            timber.log.Timber.i("Skipping bad message.");
            input.skipBytes(dataLength);
        }
    }

    public final void verifyStatus() throws LockException {
        // In strict mode nothing is thrown; a non-1 status is overwritten with 1.
        if (strictMode) {
            if (statusCode != 1) {
                statusCode = 1;
                return;
            }
            return;
        } else if (statusCode != 1) {
            throw new LockException(statusCode);
        } else {
            return;
        }
    }
}
