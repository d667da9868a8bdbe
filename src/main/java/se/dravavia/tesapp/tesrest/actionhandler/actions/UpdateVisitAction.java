/*
 * Updates a visit and, unlike the sibling actions that return raw bodies, yields parsed
 * UpdateVisitReceivedData. The visit is picked by the id in the stored request, and the request is
 * also sent as the body.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.updatevisit.UpdateVisitReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.updatevisit.UpdateVisitSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class UpdateVisitAction extends PersistableAction<UpdateVisitReceivedData, UpdateVisitSentData> {

    @Override
    public Observable<UpdateVisitReceivedData> createObservable(String token, TesService tesService) {
        // setUpdateVisitData must run first, because a null request makes reading id throw.
        return tesService.updateVisit(token, getDepartmentGuid(), mRequest.id, mRequest);
    }

    public void setUpdateVisitData(UpdateVisitSentData updateVisitSentData) {
        mRequest = updateVisitSentData;
    }
}
