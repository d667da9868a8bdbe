package se.dravavia.tesapp.fragments.base;

import se.dravavia.tesapp.callbacks.PersonListPresenter;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.LoadableView;

public abstract class PersonPresenter<T extends LoadableView> implements PersonListPresenter<T> {

    public final DataManager dataManager;
    public T view;
    protected Person person;
    public final Navigator lockManager;

    @Override
    public final void attachView(BaseView view) {
        this.view = (T) view;
    }

    protected PersonPresenter(Navigator lockManager,
                              DataManager dataManager) {
        this.lockManager = lockManager;
        this.dataManager = dataManager;
    }

    @Override
    public final void openKeyChain() {
        // Requires setPerson to have run, because person is used without a null check here.
        lockManager.navigateToKeyChainDialog(person.getID());
    }

    @Override
    public final void openPerson() {
        if (person != null) {
            lockManager.navigateToPerson(person.getID());
        }
    }

    @Override
    public void start() {
        this.view = null;
    }

    /**
     * Sets the person for this presenter
     *
     * @param person Person
     */
    protected void setPerson(Person person) {
        this.person = person;

        // The view must be attached. The inactive flag is computed after person is assigned,
        // because isInactiveIn looks up this.person.
        view.showName(this.person.getName(), isCurrentDepartmentInactive());

        // showLockSearch runs only when the person has at least one lock.
        if (dataManager.getLocksWithTBDN(this.person).size() > 0) {
            view.showLockSearch();
        }
    }

    protected final boolean isInactiveIn(Department dept) {
        // A null department counts as not inactive.
        return dept != null && dept.getInactives().contains(person);
    }

    /**
     * Checks whether the person is inactive in the current department
     */
    protected boolean isCurrentDepartmentInactive() {
        return isInactiveIn(dataManager.getCurrentDepartment());
    }

}
