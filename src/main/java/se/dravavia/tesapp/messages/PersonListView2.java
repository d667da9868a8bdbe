package se.dravavia.tesapp.messages;

import io.realm.RealmResults;

import java.util.List;

import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.views.personinfo.FilterItem;

/**
 * View of the person list (PersonListFragment), driven by callbacks.VisitPresenter.
 */
public interface PersonListView2 extends BaseView {
    void showLoading();

    void hideLoading();

    /**
     * Stops the pull-to-refresh spinner.
     */
    void stopRefresh();

    void showRefreshFailed();

    void showRefreshSuccess();

    /**
     * The first load of the department failed.
     */
    void showDepartmentFailed();

    /**
     * Some person has a lock with a battery warning.
     */
    void showCriticalWarning();

    void hideCriticalWarning();

    /**
     * Offers the lock filter with these rows.
     */
    void showFilterButton(List<FilterItem> items);

    void showPersons(RealmResults<Person> persons, List<Person> inactivePersons, boolean useLastNameFirst);

    /**
     * Redraws the rows, for example after the locks changed.
     */
    void refreshList();

    /**
     * Offers the grouped-visit row.
     */
    void enableGroupedVisit();
}
