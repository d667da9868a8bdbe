/*
 * Builds the chat-message request for one user and colleague pair. The four values it sends are
 * stored by setters before the action runs. Unlike most actions here, it extends Dm80Action rather
 * than BaseAction.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.List;

import se.dravavia.tesapp.tesrest.model.generaldata.ChatMessageDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetChatMessageAction extends Dm80Action<List<ChatMessageDto>> {
    private String mUserId;
    private String mColleagueId;
    private int mSeq;
    private boolean mOnlyUnseen;

    /**
     * Each setter that was never called passes its Java default: null for the ids, 0 for the
     * sequence and false for onlyUnseen.
     */
    @Override
    public Observable<List<ChatMessageDto>> createObservable(String accessToken, TesService service) {
        return service.getChatMessages(accessToken, getDepartmentGuid(), mUserId, mColleagueId, mSeq, mOnlyUnseen);
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public void setColleagueId(String colleagueId) {
        this.mColleagueId = colleagueId;
    }

    public void setSeq(int seq) {
        this.mSeq = seq;
    }

    public void setOnlyUnseen(boolean onlyUnseen) {
        this.mOnlyUnseen = onlyUnseen;
    }
}
