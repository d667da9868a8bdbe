/*
 * Sends an alarm acceptance, with the alarm id and status data, to the connections whose uuid
 * matches the given one, and returns the AlarmAcceptDto answer.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.List;

import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.model.actiondata.alarm.AlarmStatusSentData;
import se.dravavia.tesapp.tesrest.model.generaldata.AlarmAcceptDto;
import se.dravavia.tesapp.tesrest.tes.TesService;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState;

/**
 * Accepts an alarm.
 */


public class AcceptAlarmAction extends Dm80Action<AlarmAcceptDto> {

    AlarmStatusSentData mAlarmStatusSentData;
    String mAlarmId;
    String mDm80uuid;


    /**
     * Must be called before execute, because getConnections reads the uuid. The alarm id is passed
     * to acceptAlarm as a separate argument and is not written into the data object.
     */
    public void setAcceptAlarmData(String alarmId, AlarmStatusSentData data, String uuid) {
        this.mAlarmStatusSentData = data;
        this.mAlarmId = alarmId;
        this.mDm80uuid = uuid;

    }

    @Override
    public List<ConnectionState> getConnections(ServerHandler serverHandler) {
        return serverHandler.getConnectionsWithUuid(mDm80uuid);
    }

    @Override
    public Observable<AlarmAcceptDto> createObservable(String token, TesService tesService) {
        return tesService.acceptAlarm(token, getDepartmentGuid(), mAlarmId, mAlarmStatusSentData);
    }

}
