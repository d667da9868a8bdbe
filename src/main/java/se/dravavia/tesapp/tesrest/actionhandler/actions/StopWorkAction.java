/*
 * Stops work for the department by sending the stored request, mirroring the start work action,
 * and yields the raw response body.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.work.StopWorkSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class StopWorkAction extends PersistableAction<ResponseBody, StopWorkSentData> {

    public void setStopWorkSentData(StopWorkSentData request) {
        // Replaces any earlier request, so only the latest value set before createObservable is
        // sent.
        mRequest = request;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        return tesService.stopWork(token, getDepartmentGuid(), mRequest);
    }
}
