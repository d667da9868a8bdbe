/*
 * Unregisters a lock for the department. The lock is picked by the device address in the stored
 * request, and the request is also sent as the body.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.lock.UnregisterLockSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class UnregisterLockAction extends PersistableAction<ResponseBody, UnregisterLockSentData>{

    public void setUnregisterLockSentData(UnregisterLockSentData unregisterLockSentData) {
        this.mRequest = unregisterLockSentData;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        // setUnregisterLockSentData must be called first, because a null request makes reading
        // deviceAddress throw.
        return tesService.unregisterLock(token, getDepartmentGuid(),
                mRequest.deviceAddress, mRequest);
    }
}
