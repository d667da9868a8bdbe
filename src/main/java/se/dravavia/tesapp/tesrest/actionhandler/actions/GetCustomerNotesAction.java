/*
 * Fetches the notes for one person in the department, with the person id stored by setPersonId
 * before the action runs.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.List;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.NoteDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetCustomerNotesAction extends BaseAction<List<NoteDto>> {

    private String mPersonId;

    public void setPersonId(String personId) {
        this.mPersonId = personId;
    }

    /**
     * If setPersonId was never called, mPersonId is null and is passed to the service unchanged.
     */
    @Override
    public Observable<List<NoteDto>> createObservable(String accessToken, TesService service) {
        return service.getCustomerNotes(accessToken, getDepartmentGuid(), mPersonId);
    }
}
