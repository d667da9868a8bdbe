/*
 * View that AlarmListPresenter is bound to. It shows alarm lists, ongoing alarm and presence
 * counts, who took an alarm, and presence start and finish messages, along with loading, no-answer
 * and no-connection states.
 */
package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.Alarm;

public interface AlarmDetailView extends BaseView {
    void showOngoingCounts(int alarmCount, int presenceCount);

    void showPresenceAlreadyStarted(String pausedPresence, String currentPresence);

    void showAlarms(List<Alarm> alarms);

    void showAlarmTakenBy(String responsePerson);

    /**
     * Takes a List<Object>, so the items passed can be of mixed types.
     */
    void showOngoingDialog(List<Object> items);

    void hideOngoingCounts();

    void showSendingRequest();

    void showPresenceScanned(String name);

    void onAlarmAssigned();

    void showPresenceFinished(String presence);

    void showNoServerAnswer();

    void hideLoading();

    void showNoConnection();

    void showCantStartMorePresence();

    void showCantStartPresence();

    void showStartPresenceInAlarm();

    void showEndPresenceInAlarm();
}
