/*
 * Requests the admin colleague list using only the token; the department GUID set on the action is
 * not sent.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.List;

import se.dravavia.tesapp.tesrest.model.generaldata.ColleagueDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * Gets the admin colleagues.
 */

public class GetAdminColleaguesAction extends Dm80Action<List<ColleagueDto>> {

    @Override
    public Observable<List<ColleagueDto>> createObservable(String token, TesService tesService) {
        return tesService.getAdminColleagues(token);
    }

}
