/*
 * Reports the end of an activity, passing the instance id from the request along with the request
 * body, and returns the raw response body.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.activity.EndActivitySentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * Sent when an activity has ended.
 */

public class EndActivityAction extends PersistableAction<ResponseBody, EndActivitySentData>{

    /**
     * Required before execute unless readFromData restored it, because createObservable
     * dereferences it.
     */
    public void setEndActivitySentData(EndActivitySentData data) {
        this.mRequest = data;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        return tesService.endActivity(token, getDepartmentGuid(), mRequest.instanceId, mRequest);
    }
}
