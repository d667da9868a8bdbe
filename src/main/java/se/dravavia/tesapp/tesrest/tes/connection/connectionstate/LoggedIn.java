package se.dravavia.tesapp.tesrest.tes.connection.connectionstate;

/**
 * A connection state with a logged-in session.
 */
public interface LoggedIn {

    String getToken();

    String getPersonnelId();

    String getDM80Uuid();
}
