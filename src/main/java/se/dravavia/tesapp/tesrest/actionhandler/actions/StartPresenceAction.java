/*
 * Starts presence for the department by sending the request stored by setStartPresenceSentData,
 * and yields the raw response body.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.presence.StartPresenceSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class StartPresenceAction extends PersistableAction<ResponseBody, StartPresenceSentData> {

    public void setStartPresenceSentData(StartPresenceSentData request) {
        mRequest = request;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        // The request is read only here, so the setter must be called before the observable is
        // created for the payload to be included.
        return tesService.startPresence(token, getDepartmentGuid(), mRequest);
    }
}
