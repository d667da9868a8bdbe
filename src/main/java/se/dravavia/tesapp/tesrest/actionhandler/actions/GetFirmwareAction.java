/*
 * Asks TesService for firmware data that matches a version string stored beforehand by
 * setFirmwareVersion.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.FirmwareVersionDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetFirmwareAction extends BaseAction<FirmwareVersionDto> {

    private String mFirmwareVersion;

    public void setFirmwareVersion(String firmwareVersion) {
        this.mFirmwareVersion = firmwareVersion;
    }

    /**
     * The version is passed on unchecked, so an unset version reaches the service as null.
     */
    @Override
    public Observable<FirmwareVersionDto> createObservable(String accessToken, TesService service) {
        return service.getFirmware(accessToken, getDepartmentGuid(), mFirmwareVersion);
    }
}
