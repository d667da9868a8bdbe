package se.dravavia.tesapp.fragments.base;

/**
 * PersonFragment implements this by calling presenter.showPersons().
 */
public interface PersonUnlocker {

    void unlockPerson();

}
