package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.Alarm;

/**
 * All alarms and the selected ones are passed together in one call.
 */
public interface AlarmPairView extends BaseView {
    void showAlarmPair(List<Alarm> all, List<Alarm> selected);
}
