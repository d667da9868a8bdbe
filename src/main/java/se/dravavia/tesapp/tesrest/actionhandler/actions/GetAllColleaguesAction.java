/*
 * Reuses the colleague request, but with a null department argument.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.List;

import se.dravavia.tesapp.tesrest.model.generaldata.ColleagueDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * Gets the colleagues without limiting them to a department.
 */

public class GetAllColleaguesAction extends Dm80Action<List<ColleagueDto>> {

    @Override
    public Observable<List<ColleagueDto>> createObservable(String token, TesService tesService) {
        // The department GUID set on the action is ignored here.
        return tesService.getColleagues(token, null);
    }

}
