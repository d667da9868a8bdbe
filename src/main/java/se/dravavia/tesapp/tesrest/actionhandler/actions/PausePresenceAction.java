/*
 * Sends a pause-presence request. Its data is kept in the inherited mRequest field and passed
 * whole to the service.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.presence.PausePresenceSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class PausePresenceAction extends PersistableAction<ResponseBody, PausePresenceSentData> {

    @Override
    public Observable<ResponseBody> createObservable(String accessToken, TesService service) {
        return service.pausePresence(accessToken, getDepartmentGuid(), mRequest);
    }

    /**
     * Stores the data that createObservable sends. It must run before the action executes.
     */
    public void setPausePresenceSentData(PausePresenceSentData data) {
        this.mRequest = data;
    }
}
