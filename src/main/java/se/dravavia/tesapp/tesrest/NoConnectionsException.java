package se.dravavia.tesapp.tesrest;

/**
 * Thrown when there is no server connection to run a request on.
 */
public class NoConnectionsException extends RuntimeException {

    public NoConnectionsException() {
        super("No connections");
    }
}
