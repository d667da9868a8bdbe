/*
 * Acknowledges an alarm on the connections whose uuid matches the one stored in the request, and
 * answers with the raw response body. The alarm id and uuid live inside the request, so they are
 * saved with the persisted JSON.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.alarm.AlarmStatusSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState;

public class AlarmAckAction extends PersistableAction<ResponseBody, AlarmStatusSentData> {

    public void setAlarmAckData(String alarmId, AlarmStatusSentData alarmStatusSentData, String dm80uuid) {
        // The passed data object itself is changed: alarmId and dm80uuid are written into it.
        this.mRequest = alarmStatusSentData;
        mRequest.alarmId = alarmId;
        mRequest.dm80uuid = dm80uuid;

    }

    /**
     * Together with the zero retries below, this makes a single attempt that fails after 3 s. It
     * overrides the two retries of PersistableAction.
     */
    @Override
    public long getActionTimeoutInSeconds() { return 3;}

    @Override
    public List<ConnectionState> getConnections(ServerHandler serverHandler) {
        return serverHandler.getConnectionsWithUuid(mRequest.dm80uuid);
    }

    @Override
    public int getMaxRetries() { return 0; }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        return tesService.alarmAck(token, getDepartmentGuid(), mRequest.alarmId, mRequest);
    }
}
