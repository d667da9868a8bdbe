/*
 * Rejects an unfinished visit within the department. The visit id is read from the stored request
 * for the path, and the whole request is sent as the body.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.visit.NonFinishedVisitSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class RejectVisitAction extends PersistableAction<ResponseBody, NonFinishedVisitSentData> {

    public void setNonFinishedVisitSentData(NonFinishedVisitSentData request) {
        mRequest = request;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        // setNonFinishedVisitSentData must run first: if mRequest is null, reading visitID throws
        // a NullPointerException.
        return tesService.rejectVisit(token, getDepartmentGuid(),
                mRequest.visitID, mRequest);
    }
}
