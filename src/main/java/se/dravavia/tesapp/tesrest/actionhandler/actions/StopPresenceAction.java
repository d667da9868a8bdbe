/*
 * Ends presence for the department by sending the request set through setStopPresenceSentData,
 * mirroring the start presence action.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.presence.StopPresenceSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class StopPresenceAction extends PersistableAction<ResponseBody, StopPresenceSentData> {

    public void setStopPresenceSentData(StopPresenceSentData request) {
        // Replaces any earlier request, so only the value set last before createObservable runs is
        // sent.
        mRequest = request;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        return tesService.stopPresence(token, getDepartmentGuid(), mRequest);
    }
}
