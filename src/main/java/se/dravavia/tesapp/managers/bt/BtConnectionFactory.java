package se.dravavia.tesapp.managers.bt;

import java.io.IOException;

import se.dravavia.tesapp.managers.bt.commonlock.CommandChannel;
import se.dravavia.tesapp.managers.bt.rfcomm.RfcommConnection;

/**
 * Opens command channels to BT locks.
 */
public final class BtConnectionFactory {
    private static final BtConnectionFactory INSTANCE = new BtConnectionFactory();

    private BtConnectionFactory() {
    }

    public static BtConnectionFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Connects to the lock over RFCOMM and returns the open channel. Blocks until the connection
     * is up; throws when it fails or times out.
     *
     * @param address the lock's Bluetooth address, with colons
     */
    public CommandChannel open(String address) throws IOException {
        return new RfcommConnection(address);
    }

    /**
     * Same as {@link #open(String)}.
     */
    public CommandChannel openChannel(String address) throws IOException {
        return open(address);
    }
}
