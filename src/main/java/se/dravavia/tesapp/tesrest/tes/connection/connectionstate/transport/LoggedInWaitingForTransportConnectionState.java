/*
 * Represents a logged-in session that has no TesService yet. It keeps the configuration, token,
 * personnel id, DM80-only flag and DM80 uuid, but it extends ConnectionState directly, so it has
 * no service and no SSL socket factory. It is either built fresh from a configuration, or derived
 * from a LoggedInWithTransportConnectionState by copying that state's login data and dropping its
 * service and factory. A second constructor of LoggedInWithTransportConnectionState later turns it
 * back into a state with a service once a socket factory is supplied.
 */
package se.dravavia.tesapp.tesrest.tes.connection.connectionstate.transport;

import se.dravavia.tesapp.tesrest.Preconditions;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionConfiguration;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.LoggedIn;

public class LoggedInWaitingForTransportConnectionState extends ConnectionState implements LoggedIn {

    private final ConnectionConfiguration configuration;
    private final String token;
    private final String personnelId;
    private final boolean dm80Only;
    private final String dm80Uuid;

    /**
     * Constructor for deciding the details of the connection
     *
     * @param connectionConfiguration the configuration
     * @param token                   the token
     * @param personnelId             the personell iD
     * @param dm80Only                if we're connected to dm80 only
     */
    public LoggedInWaitingForTransportConnectionState(ConnectionConfiguration connectionConfiguration, String token, String personnelId, boolean dm80Only, String dm80Uuid) {
        // A freshly built waiting state always begins UNCONNECTED, whatever the caller's remote
        // status was.
        super(Connection.ConnectionToRemoteState.UNCONNECTED);
        Preconditions.notNull(connectionConfiguration, "connectionConfiguration");
        Preconditions.notNull(token, "token");
        Preconditions.notNull(personnelId, "personnelId");
        this.configuration = connectionConfiguration;
        this.token = token;
        this.personnelId = personnelId;
        this.dm80Only = dm80Only;
        // dm80Uuid is not checked, so it may be null.
        this.dm80Uuid = dm80Uuid;
    }

    /**
     * This copy path runs no precondition checks; every field comes from the given with-transport
     * state's getters.
     */
    public LoggedInWaitingForTransportConnectionState(LoggedInWithTransportConnectionState usedWaitingLoggedInWithTransport, Connection.ConnectionToRemoteState connectionToRemoteState) {
        // The caller chooses the connection-to-remote state instead of having it reset to
        // UNCONNECTED, so the remote status survives losing the transport.
        super(connectionToRemoteState);
        this.configuration = usedWaitingLoggedInWithTransport.getConfiguration();
        this.token = usedWaitingLoggedInWithTransport.getToken();
        this.personnelId = usedWaitingLoggedInWithTransport.getPersonnelId();
        this.dm80Only = usedWaitingLoggedInWithTransport.isDm80Only();
        this.dm80Uuid = usedWaitingLoggedInWithTransport.getDM80Uuid();
    }

    /**
     * @return if the connection is a dm80 only connection
     */
    @Override
    public boolean isDm80Only() {
        // Overrides the base default of false with the flag chosen at login.
        return this.dm80Only;
    }

    @Override
    public ConnectionConfiguration getConfiguration() {
        return this.configuration;
    }

    @Override
    public String getToken() {
        return this.token;
    }

    @Override
    public String getPersonnelId() {
        return this.personnelId;
    }

    @Override
    public String getDM80Uuid() { return dm80Uuid; }
}
