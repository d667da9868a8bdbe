/*
 * Fetches the alarm reason list for the set department from the first logged-in connection that
 * answers, with the default 30 s timeout and no retries.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.ListItemsDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * Gets the alarm reasons.
 */

public class AlarmReasonsAction extends BaseAction<ListItemsDto> {

    @Override
    public Observable<ListItemsDto> createObservable(String token, TesService tesService) {
        return tesService.getAlarmReasons(token, getDepartmentGuid());
    }

}
