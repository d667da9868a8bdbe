package se.dravavia.tesapp.managers.bt.command;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Something that can be sent to a BT lock as one or more command records.
 */
public interface Command {
    /**
     * Writes the command record(s) to the output. The channel frames and sends them on flush.
     */
    void write(DataOutputStream output) throws IOException;
}
