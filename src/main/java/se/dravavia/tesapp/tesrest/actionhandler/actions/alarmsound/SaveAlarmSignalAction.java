/*
 * Sends the user's alarm signal on/off choice to the server as a persistable action whose request
 * body is a SwitchState. createObservable passes the stored uuid and state to TesService, so both
 * setters should run first.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions.alarmsound;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.generaldata.alarmsound.SwitchState;
import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * Saves whether the user wants to hear an alarm signal.
 */
public class SaveAlarmSignalAction extends PersistableAction<ResponseBody, SwitchState> {
    private String userUuid;

    public void setAlarmSignal(Boolean enabled) {
        // True becomes on and false becomes off; a null argument fails unboxing with a
        // NullPointerException.
        mRequest = enabled ? SwitchState.on : SwitchState.off;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    @Override
    public Observable<ResponseBody> createObservable(String authorization, TesService tesService) {
        return tesService.setAlarmSoundSignal(authorization, userUuid, mRequest);
    }
}
