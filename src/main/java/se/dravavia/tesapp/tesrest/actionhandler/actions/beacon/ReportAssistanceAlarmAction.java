/*
 * Reports an assistance alarm with its beacon data to the server via
 * TesService.reportAssistantAlarm. The DTO given to setAssistance is the action's only state. If
 * createObservable runs before setAssistance, null is passed instead.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions.beacon;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.actions.Dm80Action;
import se.dravavia.tesapp.tesrest.model.generaldata.AssistanceAlarmWithBeaconDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class ReportAssistanceAlarmAction extends Dm80Action<ResponseBody> {

    private AssistanceAlarmWithBeaconDto mAssistanceAlarmWithBeaconDto;

    @Override public Observable<ResponseBody> createObservable(String authorization, TesService tesService) {
        return tesService.reportAssistantAlarm(authorization, mAssistanceAlarmWithBeaconDto);
    }

    public void setAssistance(AssistanceAlarmWithBeaconDto assistance) {
        this.mAssistanceAlarmWithBeaconDto = assistance;
    }
}
