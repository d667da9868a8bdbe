/*
 * Fetches the department's service data from TesService, using only the access token and the
 * department GUID inherited from BaseAction.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.actiondata.services.ServicesReceivedData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetServicesAction extends BaseAction<ServicesReceivedData> {

    @Override
    public Observable<ServicesReceivedData> createObservable(String accessToken, TesService service) {
        return service.getServices(accessToken, getDepartmentGuid());
    }
}
