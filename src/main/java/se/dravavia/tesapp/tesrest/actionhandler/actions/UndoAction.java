/*
 * Undoes a visit using the start visit payload type. The visit id from that payload is the path
 * argument, and the payload itself is sent as the body.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.visit.StartVisitSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class UndoAction extends PersistableAction<ResponseBody, StartVisitSentData> {

    public void setVisit(StartVisitSentData data) {
        mRequest = data;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        // setVisit must come first, because a null request makes reading visitID throw.
        return tesService.undoVisit(token, getDepartmentGuid(),
                mRequest.visitID, mRequest);
    }

    @Override
    public int getMaxRetries() {
        // Returns zero in place of the base retry limit for this request.
        return 0;
    }
}
