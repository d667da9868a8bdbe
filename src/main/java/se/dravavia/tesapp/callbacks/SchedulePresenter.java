/*
 * Presenter for PersonnelActivityView that loads an activity by id, starts or stops it at a given
 * Date, and picks its type.
 */
package se.dravavia.tesapp.callbacks;

import java.util.Date;

import se.dravavia.tesapp.messages.PersonnelActivityView;

public interface SchedulePresenter extends BasePresenter<PersonnelActivityView> {
    void loadActivity(String activityId);

    void stopActivity(Date date);

    void startActivity(Date date);

    void chooseActivityType();
}
