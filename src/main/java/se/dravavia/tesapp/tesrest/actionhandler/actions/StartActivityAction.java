/*
 * Starts an activity instance for the department. The instance id from the stored request is the
 * path argument, and the request itself is the body.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.activity.StartActivitySentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class StartActivityAction extends PersistableAction<ResponseBody, StartActivitySentData> {

    public void setStartActivitySentData(StartActivitySentData request) {
        mRequest = request;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        // setStartActivitySentData must run first, because a null request makes reading instanceId
        // throw a NullPointerException.
        return tesService.startActivity(token, getDepartmentGuid(),
                mRequest.instanceId, mRequest);
    }
}
