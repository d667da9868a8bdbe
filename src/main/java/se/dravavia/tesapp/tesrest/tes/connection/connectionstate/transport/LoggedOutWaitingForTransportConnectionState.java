package se.dravavia.tesapp.tesrest.tes.connection.connectionstate.transport;

import se.dravavia.tesapp.tesrest.Preconditions;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionConfiguration;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState;

/**
 * Logged-out state before an SSLSocketFactory is available; it has no TesService.
 */
public class LoggedOutWaitingForTransportConnectionState extends ConnectionState {

    private final ConnectionConfiguration configuration;

    /**
     * Constructor for deciding the details of the connection
     *
     * @param configuration the configuration
     */
    public LoggedOutWaitingForTransportConnectionState(ConnectionConfiguration configuration) {
        super(Connection.ConnectionToRemoteState.UNCONNECTED);
        Preconditions.notNull(configuration, "configuration");
        this.configuration = configuration;
    }

    /**
     * Constructor for taking over configuraion from a logged out with transport state
     *
     * @param loggedOutWaitingForTransportConnectionState the logged out with transport state with configuration to takeover
     * @param connectionToRemoteState                     the state of connection to remote.
     */
    public LoggedOutWaitingForTransportConnectionState(LoggedOutWithTransportConnectionState loggedOutWaitingForTransportConnectionState, Connection.ConnectionToRemoteState connectionToRemoteState) {
        super(connectionToRemoteState);
        this.configuration = loggedOutWaitingForTransportConnectionState.getConfiguration();
    }

    @Override
    public ConnectionConfiguration getConfiguration() {
        return this.configuration;
    }
}
