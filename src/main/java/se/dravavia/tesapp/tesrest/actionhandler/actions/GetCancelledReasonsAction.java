package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.n;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.ListItemsDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * Fetches the list of cancellation reasons for the current department, which is picked by the
 * department guid.
 */
public class GetCancelledReasonsAction extends BaseAction<ListItemsDto> {

    @Override
    public n<ListItemsDto> createObservable(String accessToken, TesService service) {
        return service.getCancelledReasons(accessToken, getDepartmentGuid());
    }
}
