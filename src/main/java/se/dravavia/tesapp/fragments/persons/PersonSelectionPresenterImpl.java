/*
 * Presenter for the person selection screen. It loads a visit, all persons and the inactive
 * persons into the attached PersonListView, saves the chosen persons to the visit through
 * DataManager, and navigates up after save or cancel. attachView must run before loadVisit, which
 * reports to the view, and loadVisit must run before saveVisitPersons. stop clears the view, while
 * detachView leaves it set.
 */
package se.dravavia.tesapp.fragments.persons;

import java.util.List;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.callbacks.PersonSearchPresenter;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.PersonListView;

public final class PersonSelectionPresenterImpl implements PersonSearchPresenter {
    private Navigator personManager;
    private DataManager dataManager;
    private PersonListView view;
    private Visit visit;

    public PersonSelectionPresenterImpl(DataManager dataManager, Navigator personManager) {
        this.dataManager = dataManager;
        this.personManager = personManager;
    }

    @Override
    public void start() {}

    @Override
    public void stop() {
        view = null;
    }

    @Override
    public void attachView(BaseView baseView) {
        // The attached view must be a PersonListView; any other BaseView fails this cast.
        this.view = (PersonListView) baseView;
    }

    @Override
    public void detachView() {

    }

    @Override
    public void cancel() {
        personManager.navigateUp();
    }

    @Override
    public void saveVisitPersons(List<Person> persons) {
        // visit is set only by loadVisit, which has to run first.
        dataManager.saveVisitPersons(visit, persons);
        personManager.navigateUp();
    }

    @Override
    public void loadVisit(String visitID) {
        // The loaded visit is kept for the later save, and its persons become the screen's initial
        // selection.
        visit = dataManager.getVisit(visitID);
        view.showPersonLists(dataManager.getPersonList(), visit.getPersons(),
                dataManager.getInactives());
    }
}
