package se.dravavia.tesapp.messages;

import io.realm.RealmResults;

import java.util.List;

import se.dravavia.tesapp.data.models.Person;

/**
 * View of the LSS start screen (LssStartFragment), driven by callbacks.PersonPresenter.
 */
public interface LssStartView extends BaseView {
    void showLoading();

    void hideLoading();

    void showPersons(RealmResults<Person> persons, List<Person> inactivePersons);

    /**
     * The first load of the department failed.
     */
    void showFetchError();

    /**
     * No person in the department has the scanned tag.
     */
    void showNoPersonFound();

    /**
     * Shows or hides the ongoing-shift banner.
     */
    void setOngoingVisible(boolean visible);

    /**
     * Another person's shift is ongoing, so a new one cannot be started.
     */
    void showCannotStartShift();

    /**
     * The scanned tag does not belong to the person of the ongoing shift.
     */
    void showRfidMismatch();

    void hideRefresh();

    void showRefreshSuccess();

    void showRefreshFailed();
}
