/*
 * Reports the end of an assistance by sending the whole request, with no separate id argument, and
 * returns the raw response body; two retries apply.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.assistance.EndAssistanceSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * Sent when an assistance has ended.
 */

public class EndAssistanceAction extends PersistableAction<ResponseBody, EndAssistanceSentData> {

    public void setEndAssistanceSentData(EndAssistanceSentData data) {
        this.mRequest = data;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        return tesService.endAssistance(token, getDepartmentGuid(), mRequest);
    }
}
