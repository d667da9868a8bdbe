/*
 * Saves one alarm sound for a user and priority type through TesService.setAlarmSoundV2, sending
 * an AlarmSoundDtoV2, which adds a percentage volume to the base DTO. The setters only store
 * references, and any not called before createObservable leaves its argument null. The flow
 * matches SaveAlarmSoundAction except for the payload type and the service method.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions.alarmsound;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.actions.Dm80Action;
import se.dravavia.tesapp.tesrest.model.generaldata.alarmsound.AlarmSoundDtoV2;
import se.dravavia.tesapp.tesrest.model.generaldata.alarmsound.PriorityType;
import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * Saves an alarm sound on the server.
 */
public class SaveAlarmSoundActionV2 extends Dm80Action<ResponseBody> {
    private AlarmSoundDtoV2 mPayload;
    private String userUuid;
    private PriorityType priorityType;


    public void setAlarmSound(AlarmSoundDtoV2 alarmSound) {
        this.mPayload = alarmSound;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public void setPriorityType(PriorityType priorityType) {
        this.priorityType = priorityType;
    }

    @Override
    public Observable<ResponseBody> createObservable(String authorization, TesService tesService) {
        return tesService.setAlarmSoundV2(authorization, userUuid, priorityType, mPayload);
    }
}
