package se.dravavia.tesapp.tesrest.tes.connection.connectionstate.notransport;

import se.dravavia.tesapp.tesrest.Preconditions;
import se.dravavia.tesapp.tesrest.tes.TesServiceHandler;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionConfiguration;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionWithServiceState;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.LoggedIn;

/**
 * Logged-in state without an SSLSocketFactory: the TesService is always built with a null factory.
 */
public class LoggedInConnectionState extends ConnectionWithServiceState implements LoggedIn {

    private final String token;
    private final String personnelId;
    private final boolean dm80Only;
    private final ConnectionConfiguration configuration;
    /**
     * Not null-checked, unlike the token and personnel ID.
     */
    private final String dm80Uuid;

    /**
     * Constructor for setting up conncetion from a logged out state. Will create a new TesService.
     *
     * @param loggedOutConnectionState the previous state in which this state shares ctr state and configuration
     * @param token                    the token
     * @param personnelId              the personell ID
     * @param dm80Only                 if the connection only should be possible to connect via dm80
     */
    public LoggedInConnectionState(LoggedOutConnectionState loggedOutConnectionState, String token, String personnelId, boolean dm80Only, String dm80Uuid) {
        // Everything the TesService needs is read from the configuration inside the super call,
        // because it must exist before any field is assigned.
        super(loggedOutConnectionState.getConnectionToRemoteState(), TesServiceHandler.getTesService(loggedOutConnectionState.getConfiguration().getUrl(), dm80Only, loggedOutConnectionState.getConfiguration().getUserAgent(), null, loggedOutConnectionState.getConfiguration().isForceDm80Only()));
        Preconditions.notNull(loggedOutConnectionState, "loggedOutConnectionState");
        Preconditions.notNull(token, "token");
        Preconditions.notNull(personnelId, "personellId");
        this.token = token;
        this.personnelId = personnelId;
        this.dm80Only = dm80Only;
        this.configuration = loggedOutConnectionState.getConfiguration();
        this.dm80Uuid = dm80Uuid;
    }

    /**
     * Direct constructor from a configuration, starting unconnected
     *
     * @param connectionConfiguration the configuration
     * @param token                   the tokens
     * @param personnelId             the personnelId
     * @param dm80Only                if the connection is dm80only
     */
    public LoggedInConnectionState(ConnectionConfiguration connectionConfiguration, String token, String personnelId, boolean dm80Only, String dm80Uuid) {
        super(Connection.ConnectionToRemoteState.UNCONNECTED, TesServiceHandler.getTesService(connectionConfiguration.getUrl(), dm80Only, connectionConfiguration.getUserAgent(), null, connectionConfiguration.isForceDm80Only()));
        Preconditions.notNull(connectionConfiguration, "connectionConfiguration");
        Preconditions.notNull(token, "token");
        Preconditions.notNull(personnelId, "personellId");
        this.token = token;
        this.personnelId = personnelId;
        this.dm80Only = dm80Only;
        this.configuration = connectionConfiguration;
        this.dm80Uuid = dm80Uuid;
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
    public String getDM80Uuid() {
        return dm80Uuid;
    }

    @Override
    public ConnectionConfiguration getConfiguration() {
        return this.configuration;
    }

    @Override
    public boolean isDm80Only() {
        return this.dm80Only;
    }
}
