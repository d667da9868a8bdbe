/*
 * Reports a personal emergency alarm with beacon data via TesService.reportBeaconAlarm. The DTO
 * set through setEmergency is sent as is, and calling createObservable first passes null.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions.beacon;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.actions.Dm80Action;
import se.dravavia.tesapp.tesrest.model.generaldata.beacon.PersonalAlarmWithBeaconDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class ReportEmergencyAlarmAction extends Dm80Action<ResponseBody> {

    /**
     * Package-private, so classes in this package can reach it without the setter.
     */
    PersonalAlarmWithBeaconDto mPersonalAlarmWithBeaconDto;

    @Override public Observable<ResponseBody> createObservable(String authorization, TesService tesService) {
        return tesService.reportBeaconAlarm(authorization, mPersonalAlarmWithBeaconDto);
    }

    public void setEmergency(PersonalAlarmWithBeaconDto emergency) {
        this.mPersonalAlarmWithBeaconDto = emergency;
    }
}
