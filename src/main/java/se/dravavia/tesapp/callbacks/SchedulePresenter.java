package se.dravavia.tesapp.callbacks;

import java.util.Date;

import se.dravavia.tesapp.messages.PersonnelActivityView;

/**
 * Typed to PersonnelActivityView, so attachView accepts only that view type.
 */
public interface SchedulePresenter extends BasePresenter<PersonnelActivityView> {
    void setTitle(String title);

    void setStartDate(Date date);

    void setEndDate(Date date);

    void save();
}
