/*
 * Requests the department's list of rejected reasons from TesService. It returns the same
 * ListItemsDto shape that the cancelled-reasons request uses.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.ListItemsDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetRejectedReasonsAction extends BaseAction<ListItemsDto> {

    @Override
    public Observable<ListItemsDto> createObservable(String accessToken, TesService service) {
        return service.getRejectedReasons(accessToken, getDepartmentGuid());
    }
}
