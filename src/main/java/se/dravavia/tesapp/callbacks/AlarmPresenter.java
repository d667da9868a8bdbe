package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.messages.AlarmView;

/**
 * Bound to AlarmView; acknowledge, snooze and dismiss take no alarm argument, unlike setAlarm.
 */
public interface AlarmPresenter extends BasePresenter<AlarmView> {
    void setAlarm(Alarm alarm);

    void acknowledgeAlarm();

    void snoozeAlarm();

    void dismissAlarm();
}
