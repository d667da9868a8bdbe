/*
 * Fetches the alarms for the set department, but only from the connections whose uuid matches
 * mDm80Uuid.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.List;

import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.model.generaldata.AlarmDto;
import se.dravavia.tesapp.tesrest.tes.TesService;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState;

public class GetAlarmsAction extends Dm80Action<List<AlarmDto>> {

    protected String mDm80Uuid;

    @Override
    public Observable<List<AlarmDto>> createObservable(String token, TesService tesService) {
        return tesService.getAlarms(token, getDepartmentGuid());
    }

    /**
     * Call this before execute, because getConnections reads the value when execute builds the
     * connection list.
     */
    public void setDm80Uuid(String uuid) {
        this.mDm80Uuid = uuid;
    }

    @Override
    public List<ConnectionState> getConnections(ServerHandler serverHandler) {
        return serverHandler.getConnectionsWithUuid(mDm80Uuid);
    }
}
