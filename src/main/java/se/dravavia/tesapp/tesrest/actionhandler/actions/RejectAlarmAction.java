/*
 * Rejects one alarm for the department by sending status data, and limits the connections it goes
 * out on to those matching a stored uuid. setRejectAlarmData must run first, because
 * getConnections and createObservable both read the alarm id, payload and uuid it fills.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.model.actiondata.alarm.AlarmStatusSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState;

public class RejectAlarmAction extends Dm80Action<ResponseBody>  {

    AlarmStatusSentData mAlarmStatusSentData;
    String mAlarmId;
    String mDm80uuid;

    /**
     * Stores all three values together, and a later call replaces each of them.
     */
    public void setRejectAlarmData(String alarmId, AlarmStatusSentData alarmStatusSentData, String dm80Id){
        mAlarmStatusSentData = alarmStatusSentData;
        mAlarmId = alarmId;
        mDm80uuid = dm80Id;
    }

    @Override public List<ConnectionState> getConnections(ServerHandler serverHandler) {
        // Connection choice is left to the server handler, keyed by the uuid given in
        // setRejectAlarmData.
        return serverHandler.getConnectionsWithUuid(mDm80uuid);
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        return tesService.rejectAlarm(token, getDepartmentGuid(), mAlarmId, mAlarmStatusSentData);
    }
}
