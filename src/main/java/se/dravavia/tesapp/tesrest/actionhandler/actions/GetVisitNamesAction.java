package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.n;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.ListItemsDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * Fetches the visit names for the current department, in the shared ListItemsDto shape.
 */
public class GetVisitNamesAction extends BaseAction<ListItemsDto> {

    @Override
    public n<ListItemsDto> createObservable(String accessToken, TesService service) {
        return service.getVisitNames(accessToken, getDepartmentGuid());
    }
}
