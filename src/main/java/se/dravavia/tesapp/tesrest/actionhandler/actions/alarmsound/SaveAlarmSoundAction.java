/*
 * Saves one alarm sound for a user under a priority type on the server. The three setters only
 * store references. createObservable hands them, with the authorization, to
 * TesService.setAlarmSound, so any setter not called before it leaves its argument null in that
 * call.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions.alarmsound;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.actions.Dm80Action;
import se.dravavia.tesapp.tesrest.model.generaldata.alarmsound.AlarmSoundDto;
import se.dravavia.tesapp.tesrest.model.generaldata.alarmsound.PriorityType;
import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * Saves an alarm sound on the server.
 */
public class SaveAlarmSoundAction extends Dm80Action<ResponseBody> {
    private AlarmSoundDto payload;
    private String userUuid;
    private PriorityType priorityType;


    public void setAlarmSound(AlarmSoundDto alarmSound) {
        this.payload = alarmSound;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public void setPriorityType(PriorityType priorityType) {
        this.priorityType = priorityType;
    }

    @Override
    public Observable<ResponseBody> createObservable(String authorization, TesService tesService) {
        return tesService.setAlarmSound(authorization, userUuid, priorityType, payload);
    }
}
