/*
 * Starts an assistance session for the department by sending the stored request through TesService
 * and returning the raw response body.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.assistance.StartAssistanceSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class StartAssistanceAction extends PersistableAction<ResponseBody, StartAssistanceSentData> {


    /**
     * Stores the payload in the inherited request field, which createObservable reads when it
     * builds the call, so a later call to this setter does not change a call that is already
     * built.
     */
    public void setStartAssistancSentData(StartAssistanceSentData sentData) {
        mRequest = sentData;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        return tesService.startAssistance(token, getDepartmentGuid(), mRequest);
    }
}
