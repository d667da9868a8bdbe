/*
 * Represents a logged-in session that owns a TesService built with an SSL socket factory. There
 * are two ways in: from LoggedOutWithTransportConnectionState after a login, keeping its remote
 * state and factory and adding the login data, or from LoggedInWaitingForTransportConnectionState
 * once a factory becomes available. Both ask TesServiceHandler.getTesService for a service,
 * passing the configured url, the session's dm80Only flag, the user agent, the factory and the
 * configuration's forceDm80Only flag. The factory is stored so that
 * LoggedOutWithTransportConnectionState can build its logged-out service with the same factory on
 * logout.
 */
package se.dravavia.tesapp.tesrest.tes.connection.connectionstate.transport;

import javax.net.ssl.SSLSocketFactory;

import se.dravavia.tesapp.tesrest.Preconditions;
import se.dravavia.tesapp.tesrest.tes.TesServiceHandler;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionConfiguration;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionWithServiceState;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.LoggedIn;

public class LoggedInWithTransportConnectionState extends ConnectionWithServiceState implements LoggedIn {

    private final ConnectionConfiguration configuration;
    private final SSLSocketFactory sslSocketFactory;
    private final String token;
    private final String personnelId;
    private final boolean dm80Only;
    private final String dm80Uuid;

    /**
     * Constructor for createing a new Loggedin with transport from a logged out with transport state
     *
     * @param loggedOutWithTransportConnectionState the previous state sharing sslSocketFactory
     * @param token                                 the token
     * @param personnelId                           the personnel id
     */
    public LoggedInWithTransportConnectionState(LoggedOutWithTransportConnectionState loggedOutWithTransportConnectionState, String token, String personnelId, boolean dm80Only, String dm80Uuid) {
        // The service is requested with the dm80Only value passed in for this login, while the
        // configuration's forceDm80Only is passed as a separate argument. The remote state is
        // taken over unchanged from the logged-out state.
        super(loggedOutWithTransportConnectionState.getConnectionToRemoteState(), TesServiceHandler.getTesService(loggedOutWithTransportConnectionState.getConfiguration().getUrl(), dm80Only, loggedOutWithTransportConnectionState.getConfiguration().getUserAgent(), loggedOutWithTransportConnectionState.getSSLSocketFactory(), loggedOutWithTransportConnectionState.getConfiguration().isForceDm80Only()));
        Preconditions.notNull(loggedOutWithTransportConnectionState, "loggedOutWithTransportConnectionState");
        Preconditions.notNull(token, "token");
        Preconditions.notNull(personnelId, "personnelId");
        this.token = token;
        this.personnelId = personnelId;
        this.dm80Only = dm80Only;
        this.dm80Uuid = dm80Uuid;
        this.configuration = loggedOutWithTransportConnectionState.getConfiguration();
        // The same factory instance that was handed to getTesService is kept, so the logged-out
        // state made from this one gets a matching transport.
        this.sslSocketFactory = loggedOutWithTransportConnectionState.getSSLSocketFactory();
    }

    /**
     * Constuctor useing a logged in waiting state.
     *
     * @param loggedInWaitingForTransportConnectionState the logged in waiting state
     * @param sslSocketFactory                           the sslSocketFactory for use when creating the TesService
     */
    public LoggedInWithTransportConnectionState(LoggedInWaitingForTransportConnectionState loggedInWaitingForTransportConnectionState, SSLSocketFactory sslSocketFactory, Connection.ConnectionToRemoteState connectionToRemoteState) {
        // Here the remote state comes from the caller, and dm80Only is read from the waiting
        // state. The waiting state holds no factory, which is why the factory is passed in
        // separately.
        super(connectionToRemoteState, TesServiceHandler.getTesService(loggedInWaitingForTransportConnectionState.getConfiguration().getUrl(), loggedInWaitingForTransportConnectionState.isDm80Only(), loggedInWaitingForTransportConnectionState.getConfiguration().getUserAgent(), sslSocketFactory, loggedInWaitingForTransportConnectionState.getConfiguration().isForceDm80Only()));
        Preconditions.notNull(loggedInWaitingForTransportConnectionState, "loggedInWaitingForTransportConnectionState");
        Preconditions.notNull(sslSocketFactory, "sslSocketFactory");
        // Login data is copied field by field, so the token, personnel id, DM80 flag and uuid are
        // the same as when the session entered the waiting state.
        this.configuration = loggedInWaitingForTransportConnectionState.getConfiguration();
        this.sslSocketFactory = sslSocketFactory;
        this.token = loggedInWaitingForTransportConnectionState.getToken();
        this.personnelId = loggedInWaitingForTransportConnectionState.getPersonnelId();
        this.dm80Only = loggedInWaitingForTransportConnectionState.isDm80Only();
        this.dm80Uuid = loggedInWaitingForTransportConnectionState.getDM80Uuid();
    }

    /**
     * Read by the LoggedOutWithTransportConnectionState constructor when logging out.
     */
    public SSLSocketFactory getSSLSocketFactory() {
        return this.sslSocketFactory;
    }

    /**
     * @return if the connection is a dm80 only connection
     */
    @Override
    public boolean isDm80Only() {
        // Returns the per-session flag, which is separate from the configuration's forceDm80Only.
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

    /**
     * May be null, since neither constructor checks the uuid.
     */
    @Override
    public String getDM80Uuid() { return dm80Uuid; }
}
