/*
 * Fetches the lock secret for one device address, which setDeviceAddress stores before the action
 * runs.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.LockSecretDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetLockSecretAction extends BaseAction<LockSecretDto> {

    private String mDeviceAddress;

    public void setDeviceAddress(String deviceAddress) {
        this.mDeviceAddress = deviceAddress;
    }

    /**
     * An address that was never set is sent as null and is not validated here.
     */
    @Override
    public Observable<LockSecretDto> createObservable(String accessToken, TesService service) {
        return service.getLockSecret(accessToken, getDepartmentGuid(), mDeviceAddress);
    }
}
