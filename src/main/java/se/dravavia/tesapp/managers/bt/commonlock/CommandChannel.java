package se.dravavia.tesapp.managers.bt.commonlock;

import java.io.DataInputStream;
import java.io.IOException;

import se.dravavia.tesapp.managers.bt.command.Command;

/**
 * A connection to a BT lock that carries commands and their replies. The transport (RFCOMM)
 * supplies the abstract methods; commands use send, receive, disconnect, reconnect and reset.
 */
public abstract class CommandChannel {

    /** Writes the command and sends it as one frame. */
    public abstract void write(Command command) throws IOException;

    /** The stream of decoded reply frames. */
    public abstract DataInputStream getInputStream();

    public abstract void close();

    /** Opens a new connection to the same lock, retrying for half the connect timeout. */
    public abstract void connectWithRetry() throws IOException;

    /** Turns the Bluetooth adapter off and on, then connects again. */
    public abstract void resetAdapterAndConnect() throws IOException;

    public final void send(Command command) throws IOException {
        write(command);
    }

    public final DataInputStream receive() {
        return getInputStream();
    }

    public final void disconnect() {
        close();
    }

    public final void reconnect() throws IOException {
        connectWithRetry();
    }

    public final void reset() throws IOException {
        resetAdapterAndConnect();
    }
}
