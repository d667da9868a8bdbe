/*
 * Fetches the list of activity types for the set department. The first logged-in connection to
 * answer decides the result, with no retries.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.ListItemsDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetActivityTypesAction extends BaseAction<ListItemsDto>{

    @Override
    public Observable<ListItemsDto> createObservable(String token, TesService tesService) {
        return tesService.getActivityTypes(token, getDepartmentGuid());
    }
}
