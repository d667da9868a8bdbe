/*
 * Fetches the visit history list for the current department. It needs no payload or setter, only
 * the token and the department guid from the base action, and it yields a list of visit records.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.List;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitReceivedData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class VisitHistoryAction extends BaseAction<List<VisitReceivedData>> {
    @Override
    public Observable<List<VisitReceivedData>> createObservable(String token, TesService tesService) {
        return tesService.getVisitHistory(token, getDepartmentGuid());
    }
}
