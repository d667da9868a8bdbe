package se.dravavia.tesapp.tesrest.actionhandler;

/**
 * The server no longer accepts the session's token (HTTP 401).
 */
public class SessionExpired extends Exception {

    public SessionExpired() {
        super("Session expired");
    }
}
