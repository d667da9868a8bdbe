package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.Alarm;

/**
 * The acknowledged and the rejected alarms are passed together in one call.
 */
public interface AlarmPairView extends BaseView {
    void showAlarmPair(List<Alarm> acknowledged, List<Alarm> rejected);
}
