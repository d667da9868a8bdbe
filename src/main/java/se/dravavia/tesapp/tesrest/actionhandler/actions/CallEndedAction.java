/*
 * Reports the end of a call for an alarm and returns the raw response body.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.alarm.AlarmStatusSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * Sent when a call has ended.
 */

public class CallEndedAction extends PersistableAction<ResponseBody, AlarmStatusSentData> {

    /**
     * Writes the alarm id into the passed data object, so it is kept in the persisted JSON and
     * read back from there in createObservable.
     */
    public void setCallEndedData(String mAlarmId, AlarmStatusSentData data) {
        this.mRequest = data;
        mRequest.alarmId = mAlarmId;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {

        return tesService.callEnded(token, getDepartmentGuid(), mRequest.alarmId, mRequest);
    }
}
