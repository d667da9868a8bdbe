/*
 * Pings a device to check a connection. The uuid given at construction decides which connections
 * the ping runs over.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.List;

import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.actiondata.connection.CheckConnectionReceivedData;
import se.dravavia.tesapp.tesrest.tes.TesService;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState;

public class PingDm80Action extends BaseAction<CheckConnectionReceivedData> {

    private final String dm80uuid;

    public PingDm80Action(String dm80uuid) {
        this.dm80uuid = dm80uuid;
    }

    /**
     * The access token is not used: dm80ping is called with no arguments.
     */
    @Override
    public Observable<CheckConnectionReceivedData> createObservable(String accessToken, TesService service) {
        return service.dm80ping();
    }

    /**
     * Overrides the base choice of connections so that only the connections matching the stored
     * uuid are returned.
     */
    @Override
    public List<ConnectionState> getConnections(ServerHandler serverHandler) {
        return serverHandler.getConnectionsWithUuid(dm80uuid);
    }
}
