/*
 * Registers an RFID for a person. The request object supplies the person id and is also sent whole
 * to the service.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.registerrfid.RegisterRfidSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class RegisterRfidAction extends PersistableAction<ResponseBody, RegisterRfidSentData> {

    /**
     * mRequest must be set through setRegisterRfidSentData first, because its personId field is
     * read directly.
     */
    @Override
    public Observable<ResponseBody> createObservable(String accessToken, TesService service) {
        return service.registerRfid(accessToken, getDepartmentGuid(), mRequest.personId, mRequest);
    }

    public void setRegisterRfidSentData(RegisterRfidSentData data) {
        this.mRequest = data;
    }
}
