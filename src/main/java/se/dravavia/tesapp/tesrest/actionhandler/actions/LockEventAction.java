/*
 * Sends one lock event. The same request object supplies the device address argument and is also
 * passed whole to the service.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.lock.LockEventSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class LockEventAction extends PersistableAction<ResponseBody, LockEventSentData> {


    /**
     * mRequest must be set through setLockEventSentData first, because its deviceAddress field is
     * read here.
     */
    @Override
    public Observable<ResponseBody> createObservable(String accessToken, TesService service) {
        return service.lockEvent(accessToken, getDepartmentGuid(), mRequest.deviceAddress, mRequest);
    }

    public void setLockEventSentData(LockEventSentData data) {
        this.mRequest = data;
    }
}
