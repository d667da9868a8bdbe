/*
 * Pings a device by uuid in the same way as PingDm80Action, except that the access token goes
 * along with the ping. The connections are still limited to the uuid given at construction.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.List;

import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.actiondata.connection.CheckConnectionReceivedData;
import se.dravavia.tesapp.tesrest.tes.TesService;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState;

public class PingDm80v2Action extends BaseAction<CheckConnectionReceivedData> {

    private String dm80uuid;

    public PingDm80v2Action(String dm80uuid) {
        this.dm80uuid = dm80uuid;
    }

    /**
     * The access token is passed to dm80ping, unlike in PingDm80Action.
     */
    @Override
    public Observable<CheckConnectionReceivedData> createObservable(String accessToken, TesService service) {
        return service.dm80ping(accessToken);
    }

    /**
     * Only the connections whose uuid matches the one given to the constructor are returned.
     */
    @Override
    public List<ConnectionState> getConnections(ServerHandler serverHandler) {
        return serverHandler.getConnectionsWithUuid(dm80uuid);
    }


}
