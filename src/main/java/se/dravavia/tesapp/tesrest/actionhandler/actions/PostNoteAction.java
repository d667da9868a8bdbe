/*
 * Posts a note for a person. The person id is stored inside the note data, which is then sent as
 * the body and also passed separately as the person argument.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.note.PostNoteSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class PostNoteAction extends PersistableAction<ResponseBody, PostNoteSentData> {

    @Override
    public Observable<ResponseBody> createObservable(String accessToken, TesService service) {
        return service.postNote(accessToken, getDepartmentGuid(), mRequest.personId, mRequest);
    }

    /**
     * The person id is written into the given object itself, so the caller's object changes as
     * well. A null data argument throws NullPointerException here.
     */
    public void setPostNoteData(String personId, PostNoteSentData data) {
        this.mRequest = data;
        this.mRequest.personId = personId;
    }
}
