package se.dravavia.tesapp.callbacks;

import android.content.Context;

import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.data.models.Presence;
import se.dravavia.tesapp.domain.VerificationMethod;
import se.dravavia.tesapp.messages.AlarmDetailView;

/**
 * Bound to AlarmDetailView. A Context is supplied either once through setContext or on each call
 * to hideAlarm and showAlarmInContext.
 */
public interface AlarmListPresenter extends BasePresenter<AlarmDetailView> {
    void showAlarm(Alarm alarm);

    void setContext(Context context);

    void setAlarmActive(Alarm alarm, boolean active);

    void updatePresence(Presence presence, VerificationMethod method);

    void setMessage(String message);

    void hideAlarm(Alarm alarm, Context context);

    void showAlarmInContext(Alarm alarm, Context context);
}
