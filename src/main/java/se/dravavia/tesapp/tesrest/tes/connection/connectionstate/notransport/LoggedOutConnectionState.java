package se.dravavia.tesapp.tesrest.tes.connection.connectionstate.notransport;

import se.dravavia.tesapp.tesrest.Preconditions;
import se.dravavia.tesapp.tesrest.tes.TesServiceHandler;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionConfiguration;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionWithServiceState;

/**
 * Logged-out state without an SSLSocketFactory: the TesService gets dm80Only false and a null
 * factory.
 */
public class LoggedOutConnectionState extends ConnectionWithServiceState {

    private final ConnectionConfiguration configuration;

    /**
     * Constructor for logged out state, will set the ctr state to unconnected.
     *
     * @param connectionConfiguration the configuration given
     */
    public LoggedOutConnectionState(ConnectionConfiguration connectionConfiguration) {
        super(Connection.ConnectionToRemoteState.UNCONNECTED, TesServiceHandler.getTesService(connectionConfiguration.getUrl(), false, connectionConfiguration.getUserAgent(), null, connectionConfiguration.isForceDm80Only()));
        Preconditions.notNull(connectionConfiguration, "configuration");
        this.configuration = connectionConfiguration;
    }

    /**
     * Alternative constructor for creating a logged out state from a loggedIn state
     *
     * @param loggedInConnectionState the loggedIn state to transform into a logged out state
     */
    public LoggedOutConnectionState(LoggedInConnectionState loggedInConnectionState) {
        super(Connection.ConnectionToRemoteState.UNCONNECTED, TesServiceHandler.getTesService(loggedInConnectionState.getConfiguration().getUrl(), false, loggedInConnectionState.getConfiguration().getUserAgent(), null, loggedInConnectionState.getConfiguration().isForceDm80Only()));
        this.configuration = loggedInConnectionState.getConfiguration();
    }

    @Override
    public ConnectionConfiguration getConfiguration() {
        return this.configuration;
    }
}
