package se.dravavia.tesapp.tesrest.actionhandler.actions.alarmsound;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.alarmsound.AlarmSoundSettingsDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * Action class that handles the fetching of any remotely saved alarmsound
 * settings. The data is returned as an {@link AlarmSoundSettingsDto}
 */
public class LoadRemoteAlarmSoundSettings extends BaseAction<AlarmSoundSettingsDto> {

    /**
     * Stays null until setUserUuid is called, and createObservable passes it on as it is.
     */
    private String mUserUuid;

    /**
     * Sets the user uuid for which to fetch alarmsound settings for
     * @param userUuid uuid of the user
     */
    public void setUserUuid(String userUuid) {
        this.mUserUuid = userUuid;
    }


    /**
     * {@inheritDoc}
     */
    @Override public Observable<AlarmSoundSettingsDto> createObservable(String authorization,
            TesService tesService) {
        return tesService.getAlarmSoundSettings(authorization, mUserUuid);
    }
}
