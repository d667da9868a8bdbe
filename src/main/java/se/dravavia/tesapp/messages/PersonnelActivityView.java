package se.dravavia.tesapp.messages;

import java.util.Date;

/**
 * View of the personnel activity screen (PersonnelActivityFragment), driven by
 * SchedulePresenter. The date setters are named the other way round: setEndDate shows the start
 * time and setStartDate the stop time.
 */
public interface PersonnelActivityView extends BaseView {
    /**
     * Hides the start/stop button bar of a finished activity.
     */
    void save();

    /**
     * Clears the "ongoing" marker.
     */
    void detachView2();

    /**
     * Shows the start time.
     */
    void setEndDate(Date date);

    /**
     * Shows the stop time.
     */
    void setStartDate(Date date);

    void showStopButton();

    void showVisitOngoing();

    void showTimes(Date startDate, Date stopDate);

    void setSelectedActivity(String name);

    void showDescription(String description);

    void hideStartButton();

    void showTimeStarted();

    void showTimeStopped();

    void closeScreen();

    void showMustChooseActivity();
}
