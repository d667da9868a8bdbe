/*
 * Starts work for the department by sending the stored request and returning the raw response
 * body.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.work.StartWorkSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class StartWorkAction extends PersistableAction<ResponseBody, StartWorkSentData> {

    public void setStartWorkSentData(StartWorkSentData request) {
        // Replaces any earlier request, so only the last value set before createObservable runs is
        // sent.
        mRequest = request;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        return tesService.startWork(token, getDepartmentGuid(), mRequest);
    }
}
