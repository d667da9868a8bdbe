/*
 * Fetches the department's visit names as a ListItemsDto, sending only the token and the inherited
 * department GUID.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.ListItemsDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetVisitNamesAction extends BaseAction<ListItemsDto> {

    @Override
    public Observable<ListItemsDto> createObservable(String accessToken, TesService service) {
        return service.getVisitNames(accessToken, getDepartmentGuid());
    }
}
