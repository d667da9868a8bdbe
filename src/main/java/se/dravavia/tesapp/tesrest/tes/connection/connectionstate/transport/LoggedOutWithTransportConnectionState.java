package se.dravavia.tesapp.tesrest.tes.connection.connectionstate.transport;

import javax.net.ssl.SSLSocketFactory;

import se.dravavia.tesapp.tesrest.Preconditions;
import se.dravavia.tesapp.tesrest.tes.TesServiceHandler;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionConfiguration;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionWithServiceState;

/**
 * Logged-out state whose TesService is always built with dm80Only false and the stored
 * SSLSocketFactory.
 */
public class LoggedOutWithTransportConnectionState extends ConnectionWithServiceState {

    private final ConnectionConfiguration configuration;
    private final SSLSocketFactory sslSocketFactory;

    /**
     * Constructor for creating a logged out with transport state from a logged out waiting state
     *
     * @param state the state with the configuration
     * @param socketFactory the socketfactory containing ca certs
     */
    public LoggedOutWithTransportConnectionState(LoggedOutWaitingForTransportConnectionState state, SSLSocketFactory socketFactory, Connection.ConnectionToRemoteState connectionToRemoteState) {
        super(connectionToRemoteState, TesServiceHandler.getTesService(state.getConfiguration().getUrl(), false, state.getConfiguration().getUserAgent(), socketFactory, state.getConfiguration().isForceDm80Only()));
        Preconditions.notNull(state, "loggedOutWaiting");
        Preconditions.notNull(socketFactory, "sslSocketFactory");
        this.configuration = state.getConfiguration();
        this.sslSocketFactory = socketFactory;
    }

    /**
     * Alternative constructor for creating a logged out with transport state from a logged in with transport state
     *
     * @param loggedInWithTransportConnectionState the loggedIn with transportstate to use in order to shar the socketfactory
     */
    public LoggedOutWithTransportConnectionState(LoggedInWithTransportConnectionState loggedInWithTransportConnectionState) {
        super(loggedInWithTransportConnectionState.getConnectionToRemoteState() ,TesServiceHandler.getTesService(loggedInWithTransportConnectionState.getConfiguration().getUrl(), false, loggedInWithTransportConnectionState.getConfiguration().getUserAgent(), loggedInWithTransportConnectionState.getSSLSocketFactory(), loggedInWithTransportConnectionState.getConfiguration().isForceDm80Only()));
        this.configuration = loggedInWithTransportConnectionState.getConfiguration();
        this.sslSocketFactory = loggedInWithTransportConnectionState.getSSLSocketFactory();

    }

    @Override
    public ConnectionConfiguration getConfiguration() {
        return this.configuration;
    }

    /**
     * Passed on to LoggedInWithTransportConnectionState so the next service reuses the same
     * factory.
     */
    public SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }
}
