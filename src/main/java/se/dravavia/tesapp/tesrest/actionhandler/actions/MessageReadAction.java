/*
 * Marks one message as read. The request kept by PersistableAction is just the message id string.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class MessageReadAction extends PersistableAction<ResponseBody, String> {

    @Override
    public Observable<ResponseBody> createObservable(String accessToken, TesService service) {
        return service.messageRead(accessToken, getDepartmentGuid(), mRequest);
    }

    /**
     * Stores the message id as the action's request.
     */
    public void setMessageId(String messageId) {
        this.mRequest = messageId;
    }
}
