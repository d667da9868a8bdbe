/*
 * Presenter for LockView that adds calls taking a LockInfo, a lock name or a person id. Being a
 * PersonListPresenter, it also has openKeyChain and openPerson.
 */
package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.messages.LockView;

public interface LockPresenter extends PersonListPresenter<LockView> {
    void requestUpdate(LockInfo lock);

    void loadPerson(String personId);

    void requestUnregister(LockInfo lock);

    void createLock(String name);

    void unregisterLock(LockInfo lock);

    void addLock();

    void openLockSettings(LockInfo lock);

    void cancelLock();
}
