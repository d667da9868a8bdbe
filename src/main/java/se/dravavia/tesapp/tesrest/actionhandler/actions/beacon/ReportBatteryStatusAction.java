/*
 * Reports beacon battery statuses to the server as a persistable action whose request body is the
 * list given to setStatus. createObservable sends that stored list with the authorization through
 * TesService.reportBeaconBattery, and an unset list is sent as null.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions.beacon;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.generaldata.beacon.BatteryStatusDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class ReportBatteryStatusAction extends PersistableAction<ResponseBody, List<BatteryStatusDto>> {

    public void setStatus(List<BatteryStatusDto> statusDtoList) {
        this.mRequest = statusDtoList;
    }

    @Override
    public Observable<ResponseBody> createObservable(String authorization, TesService tesService) {
        return tesService.reportBeaconBattery(authorization, mRequest);
    }
}
