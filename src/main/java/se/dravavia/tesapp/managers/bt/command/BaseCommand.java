/*
 * Frames a request for the lock, sends it through a CommandChannel and reads back one status reply
 * whose battery bits subclasses can query. execute sends first and only then calls run, so run
 * reads the reply to the frame just written. Subclasses override getPayload and getFlags to change
 * what is sent, and run to change how the reply is parsed.
 */
package se.dravavia.tesapp.managers.bt.command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import se.dravavia.tesapp.managers.bt.AccessKey;
import se.dravavia.tesapp.managers.bt.commonlock.CommandChannel;

/**
 * This is the base for all commands sent to the lock.
 *
 */
public abstract class BaseCommand implements Command {
    /**
     * Assigned only by run implementations that store it; until then the battery getters return -1
     * or false.
     */
    protected Response response;

    protected void writeBody(DataOutputStream output) throws IOException {
        byte[] payload = getPayload();
        if (payload != null) {
            output.writeInt(payload.length);
            output.write(payload);
        } else {
            output.writeInt(0);
        }
    }

    @Override
    public void write(DataOutputStream output) throws IOException {
        // Frame layout: a two-byte command id, a four-byte payload length, the payload, then one
        // flags byte (only its low eight bits are written); a null payload goes out as length 0
        // with no bytes.
        output.writeShort(getCommandId());
        writeBody(output);
        output.write(getFlags());
    }

    public void execute(AccessKey accessKey, CommandChannel channel) throws IOException {
        channel.send(this);
        run(accessKey, channel);
    }

    protected void run(AccessKey accessKey, CommandChannel channel) throws IOException {
        DataInputStream input = channel.getInputStream();
        response = new Response(input);
        response.verifyStatus();
    }

    public abstract int getCommandId();

    protected byte[] getPayload() throws IOException {
        return null;
    }

    protected int getFlags() {
        return 0;
    }

    public final int getBatteryLevel() {
        return response != null ? response.batteryLevel : -1;
    }

    public final boolean isBadBattery() {
        return response != null && response.badBattery == 1;
    }

    public final boolean isLowBattery() {
        return response != null && response.lowBattery == 1;
    }
}
