/*
 * Fetches person information for every person in the department in one call, using only the token
 * and the inherited department GUID.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.List;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.PersonDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetPersonInfoAction extends BaseAction<List<PersonDto>> {

    @Override
    public Observable<List<PersonDto>> createObservable(String accessToken, TesService service) {
        return service.getPersonInfoForDepartment(accessToken, getDepartmentGuid());
    }
}
