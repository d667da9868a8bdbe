/*
 * Fetches lock information for the whole department. It sends only the access token and the
 * inherited department GUID, with no other parameters.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.actiondata.department.LockInfoReceivedData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetLockInfoAction extends BaseAction<LockInfoReceivedData> {

    @Override
    public Observable<LockInfoReceivedData> createObservable(String accessToken, TesService service) {
        return service.getLockInfoForDepartment(accessToken, getDepartmentGuid());
    }
}
