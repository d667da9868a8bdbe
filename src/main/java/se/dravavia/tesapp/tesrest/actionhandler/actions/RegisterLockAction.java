/*
 * Registers a lock. The request object supplies the device address and is also sent whole as the
 * body.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.lock.RegisterLockSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class RegisterLockAction extends PersistableAction<ResponseBody, RegisterLockSentData> {

    /**
     * mRequest must already be set by setRegisterLockSentData, because its deviceAddress field is
     * read here.
     */
    @Override
    public Observable<ResponseBody> createObservable(String accessToken, TesService service) {
        return service.registerLock(accessToken, getDepartmentGuid(), mRequest.deviceAddress, mRequest);
    }

    public void setRegisterLockSentData(RegisterLockSentData data) {
        this.mRequest = data;
    }
}
