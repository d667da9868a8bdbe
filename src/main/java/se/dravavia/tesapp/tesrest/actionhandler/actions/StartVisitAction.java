/*
 * Starts a visit within the current department. The stored request supplies the visit id for the
 * path and is also sent as the body.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.visit.StartVisitSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class StartVisitAction extends PersistableAction<ResponseBody, StartVisitSentData> {

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        // Requires setStartVisitSentData beforehand, because a null request makes reading visitID
        // throw.
        return tesService.startVisit(token, getDepartmentGuid(), mRequest.visitID, mRequest);
    }

    public void setStartVisitSentData(StartVisitSentData data) {
        mRequest = data;
    }

}
