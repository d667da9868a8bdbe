package se.dravavia.tesapp.tesrest.tes.connection.connectionstate;

import se.dravavia.tesapp.tesrest.Preconditions;
import se.dravavia.tesapp.tesrest.tes.TesService;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;

/**
 * Superclass for all connection states that has a tesservice connected to it.
 * Enforces the getter for TesService and share code
 */
public abstract class ConnectionWithServiceState extends ConnectionState implements HasService {

    /**
     * Set once in the constructor and never replaced, so a state keeps the same TesService for its
     * whole lifetime.
     */
    private final TesService tesService;

    /**
     * The TesService must be non-null; subclasses build it in their super call.
     */
    protected ConnectionWithServiceState(Connection.ConnectionToRemoteState connectionToRemoteState, TesService tesService) {
        super(connectionToRemoteState);
        Preconditions.notNull(tesService, "tesService");
        this.tesService = tesService;
    }

    @Override
    public final TesService getTesService() {
        return tesService;
    }
}
