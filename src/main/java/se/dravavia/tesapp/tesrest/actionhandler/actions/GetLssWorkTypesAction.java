/*
 * Fetches the department's list of LSS work types. It sends only the access token and the
 * department GUID inherited from BaseAction.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.LssWorkTypesListDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetLssWorkTypesAction extends BaseAction<LssWorkTypesListDto> {

    @Override
    public Observable<LssWorkTypesListDto> createObservable(String accessToken, TesService service) {
        return service.getLssWorkTypes(accessToken, getDepartmentGuid());
    }
}
