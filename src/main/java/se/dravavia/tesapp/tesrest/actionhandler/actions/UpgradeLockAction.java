/*
 * Reports a lock upgrade for the department. The lock is picked by the device address in the
 * stored request, and the request is sent as the body.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.lock.UpgradeLockSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class UpgradeLockAction extends PersistableAction<ResponseBody, UpgradeLockSentData> {

    public void setUpgradeLockSentData(UpgradeLockSentData upgradeLockSentData) {
        this.mRequest = upgradeLockSentData;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        // setUpgradeLockSentData must come before this, because a null request makes reading
        // deviceAddress throw a NullPointerException.
        return tesService.upgradeLockReport(token, getDepartmentGuid(),
                mRequest.deviceAddress, mRequest);
    }

}
