/*
 * Ends an alarm on the connections whose uuid matches the one kept in the request. Unlike
 * AlarmAckAction, it keeps the default 30 s timeout and two retries.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.alarm.AlarmSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState;

/**
 * Sent when an alarm is ended.
 */

public class EndAlarmAction extends PersistableAction<ResponseBody, AlarmSentData> {

    /**
     * Writes the alarm id and uuid into the given data object. Both are then saved with the
     * persisted JSON and are available to getConnections after a restore.
     */
    public void setAlarmSentData(AlarmSentData alarmSentData, String alarmId, String dm80uuid) {
        this.mRequest = alarmSentData;
        mRequest.mAlarmId = alarmId;
        mRequest.dm80uuid = dm80uuid;

    }

    @Override
    public List<ConnectionState> getConnections(ServerHandler serverHandler) {
        return serverHandler.getConnectionsWithUuid(mRequest.dm80uuid);
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {

        return tesService.endAlarm(token, getDepartmentGuid(), mRequest.mAlarmId, mRequest);
    }
}
