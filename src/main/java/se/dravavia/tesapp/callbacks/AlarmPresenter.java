/*
 * Presenter contract for AlarmView; setAlarm takes an Alarm, while the other three calls take no
 * arguments.
 */
package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.messages.AlarmView;

/**
 * Bound to AlarmView.
 */
public interface AlarmPresenter extends BasePresenter<AlarmView> {
    void setAlarm(Alarm alarm);

    void showAlarmChooser();

    void refreshOngoing();

    void openLss();
}
