/*
 * Tells the service that chat messages with a colleague were seen. The payload is built from two
 * strings, each set by its own setter.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.model.generaldata.SeenDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class SendSeenChatMessageAction extends Dm80Action<ResponseBody> {

    private String userId;
    private String colleague;


    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        // A new SeenDto is built on each call with the colleague first and the user id second; a
        // field that was never set stays null.
        return tesService.sendSeenChatMessage(token, new SeenDto(colleague, userId));
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setColleague(String colleague) {
        this.colleague = colleague;
    }
}
