/*
 * Reports a finished visit, passing the visit id from the request and the request itself, and
 * returns the raw response body under the persistable retry rules.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.visit.EndVisitSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * Sent when a visit has ended.
 */

public class EndVisitAction extends PersistableAction<ResponseBody, EndVisitSentData>  {

    public void setEndVisitSentData(EndVisitSentData data) {
        this.mRequest = data;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        return tesService.endVisit(token, getDepartmentGuid(), mRequest.visitID, mRequest);
    }

}
