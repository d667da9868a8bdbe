package se.dravavia.tesapp.fragments.base;

/**
 * PersonFragment implements this by calling presenter.openKeyChain().
 */
public interface PersonUnlocker {

    void unlockPerson();

}
