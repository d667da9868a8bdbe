/*
 * Posts the visit approval request for the department and returns the ApproveVisitReceivedData
 * answer. As a persistable action it retries twice after a failure, waiting 10 s and then 20 s.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.approve.ApproveVisitReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.approve.ApproveVisitSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * Sent when approving visits.
 */

public class ApproveVisitsAction extends PersistableAction<ApproveVisitReceivedData, ApproveVisitSentData> {
    @Override
    public Observable<ApproveVisitReceivedData> createObservable(String token, TesService tesService) {
        return tesService.approveVisits(token, getDepartmentGuid(), mRequest);
    }

    /**
     * Must be set before execute or restored by readFromData, since createObservable sends it.
     */
    public void setApproveVisitSentData(ApproveVisitSentData data) {
        this.mRequest = data;
    }


}
