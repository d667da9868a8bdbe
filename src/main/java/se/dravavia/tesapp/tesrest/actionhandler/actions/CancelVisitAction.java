/*
 * Sends the cancel request for one unfinished visit. The visit id is taken from the request
 * itself, so a restored action needs nothing else set.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.visit.NonFinishedVisitSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * Cancels a visit that has not been finished.
 */

public class CancelVisitAction extends PersistableAction<ResponseBody, NonFinishedVisitSentData> {

    public void setNonFinishedVisitSentData(NonFinishedVisitSentData data) {
        this.mRequest = data;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        return tesService.cancelVisit(token, getDepartmentGuid(), mRequest.visitID, mRequest);
    }

}
