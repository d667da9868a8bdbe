/*
 * Fetches the alarm log entries for the department set on the action and returns them as a list.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.List;

import se.dravavia.tesapp.tesrest.model.generaldata.AlarmLogDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetAlarmLogAction extends Dm80Action<List<AlarmLogDto>> {
    @Override
    public Observable<List<AlarmLogDto>> createObservable(String token, TesService tesService) {
        return tesService.getAlarmLog(token, getDepartmentGuid());

    }
}
