package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.Alarm;

/**
 * Alarms are always passed as lists; there is no single-alarm method.
 */
public interface AlarmView extends BaseView {
    void showAlarms(List<Alarm> alarms);

    void setAlarmsEnabled(boolean enabled);

    void showAlarmsChanged(List<Alarm> alarms);

    void showAlarmsEmpty();
}
