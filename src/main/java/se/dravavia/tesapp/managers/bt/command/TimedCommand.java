/*
 * Runs a command whose effect completes later. After the base run verifies the immediate reply, it
 * polls the lock with one LongRunningCommand until the lock stops reporting busy or the timeout
 * passes.
 */
package se.dravavia.tesapp.managers.bt.command;

import java.io.IOException;

import se.dravavia.tesapp.managers.bt.AccessKey;
import se.dravavia.tesapp.managers.bt.commonlock.CommandChannel;
import se.dravavia.tesapp.managers.bt.commonlock.LockException;
import se.dravavia.tesapp.managers.bt.commonlock.TimedOutException;

/**
 * This is the base for commands that have a timeout.
 *
 */
public abstract class TimedCommand extends BaseCommand {
    private long timeoutMillis;
    protected boolean pending;

    public TimedCommand() {
        this(30000);
    }

    public TimedCommand(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    protected void run(AccessKey accessKey, CommandChannel channel) throws IOException {
        super.run(accessKey, channel);
        awaitCompletion(accessKey, channel);
    }

    protected final void awaitCompletion(AccessKey accessKey, CommandChannel channel) throws IOException {
        // The deadline is fixed before the first poll, and each later poll follows a 500 ms sleep,
        // so a 30000 ms timeout allows at most about 60 polls before TimedOutException.
        long endTime = System.currentTimeMillis() + timeoutMillis;
        LongRunningCommand longRunningCommand = new LongRunningCommand();
        longRunningCommand.execute(accessKey, channel);

        while (longRunningCommand.busy) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ie) {

            }
            if (endTime < System.currentTimeMillis()){
                throw new TimedOutException();
            } else {
                longRunningCommand.execute(accessKey, channel);
            }
        }

        // Once no longer busy, a false succeeded becomes a LockException carrying the last poll's
        // error text, or no text when there is none.
        if (!longRunningCommand.succeeded) {
            String errorMessage = longRunningCommand.errorMessage;
            if (errorMessage == null) {
                errorMessage = "";
            }
            throw new LockException("Failed long running operation. " + errorMessage);
        }
    }
}
