/*
 * Sends a chat message held as the persisted request. Unlike most sibling actions, the service
 * call takes only the token and the message, with no department guid.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.generaldata.ChatMessageDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class SendChatMessageAction extends PersistableAction<ResponseBody, ChatMessageDto> {
    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        return tesService.sendChatMessage(token, mRequest);
    }

    public void setChatMessage(ChatMessageDto message) {
        // Stores the message in the inherited request field that createObservable reads.
        mRequest = message;
    }
}
