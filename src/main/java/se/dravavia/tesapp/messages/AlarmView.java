/*
 * View behind AlarmPresenter; it shows or hides alarm lists, offers a chooser over them and
 * toggles shift visibility.
 */
package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.Alarm;

public interface AlarmView extends BaseView {
    void showAlarms(List<Alarm> alarms);

    void setShiftVisible(boolean enabled);

    void showAlarmChooser(List<Alarm> alarms);

    void hideAlarms();
}
