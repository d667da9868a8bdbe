package se.dravavia.tesapp.activities.base;

/**
 * Logged when a screen finds that its session is no longer valid and the user is sent back to the
 * login screen.
 */
public class InvalidSessionException extends Exception {

    public InvalidSessionException() {
        super("The session is no longer valid");
    }
}
