/*
 * Requests the department's list of cancelled reasons from TesService, passing the access token
 * given at call time and the department GUID inherited from BaseAction.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.ListItemsDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetCancelledReasonsAction extends BaseAction<ListItemsDto> {

    @Override
    public Observable<ListItemsDto> createObservable(String accessToken, TesService service) {
        return service.getCancelledReasons(accessToken, getDepartmentGuid());
    }
}
