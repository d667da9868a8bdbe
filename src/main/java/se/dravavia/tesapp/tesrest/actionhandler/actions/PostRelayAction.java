/*
 * Posts relay data for a performer. The person id is taken from the request object rather than set
 * separately.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.relay.RelaySentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class PostRelayAction extends PersistableAction<ResponseBody, RelaySentData> {

    /**
     * mRequest must already be set by setRelaySentData, because its personId field is read
     * directly.
     */
    @Override
    public Observable<ResponseBody> createObservable(String accessToken, TesService service) {

        return service.postRelay(accessToken, getDepartmentGuid(), mRequest.personId, mRequest);
    }

    public void setRelaySentData(RelaySentData data) {
        this.mRequest = data;
    }
}
