package se.dravavia.tesapp.callbacks;

import android.content.Context;

import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.data.models.Presence;
import se.dravavia.tesapp.domain.VerificationMethod;
import se.dravavia.tesapp.messages.AlarmDetailView;

/**
 * Bound to AlarmDetailView. A Context is supplied either once through openOngoingList or on each
 * call to rejectAlarm and acceptAlarm.
 */
public interface AlarmListPresenter extends BasePresenter<AlarmDetailView> {
    void showAlarm(Alarm alarm);

    void openOngoingList(Context context);

    void setAlarmActive(Alarm alarm, boolean active);

    void updatePresence(Presence presence, VerificationMethod method);

    void onTagScanned(String rfid);

    void rejectAlarm(Alarm alarm, Context context);

    void acceptAlarm(Alarm alarm, Context context);
}
