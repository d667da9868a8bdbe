/*
 * Polls the lock (command 12) about a long-running operation and exposes busy, succeeded and
 * errorMessage for TimedCommand to read between polls. One instance is reused across polls, so
 * successCount and retryCount carry over from reply to reply. StatusResponse sets strictMode
 * before run calls verifyStatus, so a parsed status never throws there; failure shows up instead
 * as succeeded being false.
 */
package se.dravavia.tesapp.managers.bt.command;

import java.io.DataInputStream;
import java.io.IOException;

import se.dravavia.tesapp.managers.bt.AccessKey;
import se.dravavia.tesapp.managers.bt.commonlock.CommandChannel;
import se.dravavia.tesapp.managers.bt.commonlock.LockException;

/**
 * This command queries the lock for the status of a long running operation.
 *
 */
public final class LongRunningCommand extends BaseCommand {
    int successCount = 0;
    int retryCount = 0;
    boolean busy;
    boolean succeeded;
    String errorMessage;

    @Override
    protected final void run(AccessKey accessKey, CommandChannel channel) throws IOException {
        Response res = null;
        try {
            DataInputStream input = channel.getInputStream();
            res = new StatusResponse(input);
            res.verifyStatus();
            // Counts a reply that parsed without throwing; StatusResponse clears it again when a
            // full status arrives.
            successCount += 1;
        } catch (LockException ex) {
            if (retryCount < 5) {
                timber.log.Timber.i("----------------before LockException exception ----------------");
                // Code 232 marks the operation busy so the poller keeps asking, and increments
                // retryCount; while fewer than five retries are counted, other codes leave the
                // fields unchanged.
                if (ex.errorCode == 232) {
                    timber.log.Timber.i("----------------run LockException exception ----------------");
                    busy = true;
                    succeeded = false;
                    errorMessage = "1";
                    if (res != null) {
                        Response response = res;
                        response.strictMode = true;
                        response.verifyStatus();
                    }
                    retryCount += 1;
                    timber.log.Timber.i("retry after exception: %s", retryCount);
                }
            } else {
                succeeded = false;
                Response response = res;
                response.strictMode = true;
                response.verifyStatus();
                retryCount = 0;
            }
        }
    }

    @Override
    public final int getCommandId() {
        return 12;
    }

    /**
     * retryCount resets on every parsed frame. successCount counts consecutive replies with under
     * 2 data bytes, and each of those reports busy. It is cleared once a full status arrives or
     * the limit is reported.
     */
    public final class StatusResponse extends Response {
        public StatusResponse(DataInputStream input) throws IOException {
            super(input);
            retryCount = 0;
            if (successCount >= 4) {
                strictMode = true;
                successCount = 0;
                // Example: after four replies in a row with fewer than two data bytes successCount
                // is 4, so the fifth reply's data is skipped and its status code thrown as a
                // LockException.
                input.skipBytes(dataLength);
                throw new LockException(statusCode);
            } else {
                strictMode = true;
                if (dataLength < 2 && successCount < 4) {
                    busy = true;
                    succeeded = false;
                    errorMessage = "1";
                    timber.log.Timber.i("Empty status response!");
                    return;
                }
                successCount = 0;
                // A full status is one busy byte and one succeeded byte, each true only when
                // exactly 1.
                busy = input.read() == 1;
                succeeded = input.read() == 1;
                timber.log.Timber.i("operationSucceeded: %s", succeeded);
                if (dataLength > 2) {
                    timber.log.Timber.i("Status response > 2, %s", dataLength);
                    // Longer replies carry eight bytes of text, decoded with the platform default
                    // charset, as the error message.
                    byte[] buffer = new byte[8];
                    input.read(buffer);
                    errorMessage = new String(buffer);
                    return;
                }
                errorMessage = null;
            }
        }
    }
}
