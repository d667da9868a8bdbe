/*
 * Reports that an alarm was forwarded by sending forward details for one alarm id in the
 * department. The id and the details come from two separate setters, and both should be called
 * before createObservable builds the request.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.model.generaldata.AlarmForwardDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class ReportForwardAlarmAction extends Dm80Action<ResponseBody>  {

    AlarmForwardDto mAlarmForwardDto;
    private String mAlarmId;

    public void setAlarmId(String alarmId) {
        mAlarmId = alarmId;
    }

    public void setForwardData(AlarmForwardDto alarmForwardDto) {
        mAlarmForwardDto = alarmForwardDto;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        // Both values are read at this point, so the setters may run in either order as long as
        // both come first.
        return tesService.reportForwardAlarm(token, getDepartmentGuid(), mAlarmId, mAlarmForwardDto);
    }
}
