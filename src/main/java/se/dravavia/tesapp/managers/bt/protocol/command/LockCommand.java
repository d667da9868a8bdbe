package se.dravavia.tesapp.managers.bt.protocol.command;

import se.dravavia.tesapp.managers.bt.command.TimedCommand;

/**
 * Locks the door. It has no payload; the lock answers at once and the outcome is then polled with
 * the status command until the bolt has moved (30 s at most).
 */
public final class LockCommand extends TimedCommand {
    public static final int COMMAND_ID = 21;

    public LockCommand() {
        super();
    }

    @Override
    public int getCommandId() {
        return COMMAND_ID;
    }
}
