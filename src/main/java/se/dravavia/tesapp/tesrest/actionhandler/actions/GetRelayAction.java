/*
 * Fetches the relay data for one performer, identified by the person id that setPersonId stores.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.PerformerRelayDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetRelayAction extends BaseAction<PerformerRelayDto> {

    private String mPersonId;

    public void setPersonId(String personId) {
        this.mPersonId = personId;
    }

    /**
     * An unset person id is sent to the service as null.
     */
    @Override
    public Observable<PerformerRelayDto> createObservable(String accessToken, TesService service) {
        return service.getRelay(accessToken, getDepartmentGuid(), mPersonId);
    }
}
