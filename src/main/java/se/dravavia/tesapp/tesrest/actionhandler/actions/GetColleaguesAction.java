/*
 * Fetches the department's colleague list through TesService. Like the chat action, it extends
 * Dm80Action instead of BaseAction.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.List;

import se.dravavia.tesapp.tesrest.model.generaldata.ColleagueDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetColleaguesAction extends Dm80Action<List<ColleagueDto>> {

    @Override
    public Observable<List<ColleagueDto>> createObservable(String accessToken, TesService service) {
        return service.getColleagues(accessToken, getDepartmentGuid());
    }
}
