/*
 * Fetches the personnel schedule for the department, using only the access token and the
 * department GUID inherited from BaseAction.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.actiondata.personnelschedule.PersonnelSchedule;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetScheduleAction extends BaseAction<PersonnelSchedule> {

    @Override
    public Observable<PersonnelSchedule> createObservable(String accessToken, TesService service) {
        return service.getSchedule(accessToken, getDepartmentGuid());
    }
}
