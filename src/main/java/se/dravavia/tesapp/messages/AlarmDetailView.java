package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.Alarm;

/**
 * showAlarmIndex takes a position together with the total alarm count.
 */
public interface AlarmDetailView extends BaseView {
    void showAlarmIndex(int position, int alarmCount);

    void showAlarmPairText(String title, String date);

    void showAlarmDetails(List<Alarm> alarmsInSameGroup);

    void showAlarmTitle(String title);

    /**
     * Takes List<Object>, so element types are not checked at compile time.
     */
    void showAlarmObjects(List<Object> alarms);

    void clearAlarmDetails();

    void hideAlarmDetails();

    void showAlarmError(String title);

    void showAlarmEmpty();

    void showAlarmMessage(String message);

    void showAlarmLoading();

    void showAlarmContent();

    void showAlarmSaved();

    void showAlarmDeleted();

    void showAlarmReset();

    void showAlarmReady();

    void showAlarmDone();
}
