package se.dravavia.tesapp.messages;

import java.util.Date;

/**
 * View of the personnel activity screen (PersonnelActivityFragment), driven by
 * SchedulePresenter.
 */
public interface PersonnelActivityView extends BaseView {
    /**
     * Hides the start/stop button bar of a finished activity.
     */
    void hideButtonBar();

    /**
     * Clears the "ongoing" marker.
     */
    void hideOngoing();

    /**
     * Shows the start time.
     */
    void showStartTime(Date date);

    /**
     * Shows the stop time.
     */
    void showStopTime(Date date);

    void showStopButton();

    void showOngoing();

    void showTimes(Date startDate, Date stopDate);

    void setSelectedActivity(String name);

    void showDescription(String description);

    void hideStartButton();

    void showTimeStarted();

    void showTimeStopped();

    void closeScreen();

    void showMustChooseActivity();
}
