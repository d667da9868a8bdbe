/*
 * Presenter for the lock install screen: it holds the person loaded by id and turns the view's
 * requests into dialogs, navigation and a server action. loadPerson must run first, because
 * unregisterLock, createLock and openLockSettings all read the person's id. Unregistering hands an
 * UnregisterLockAction for the session's department to the server handler, removes the lock
 * through the data manager, then redraws the list from the person's locks.
 */
package se.dravavia.tesapp.fragments.lockinstall;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.fragments.base.PersonPresenter;
import se.dravavia.tesapp.managers.lock.LockScanner;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.callbacks.LockPresenter;
import se.dravavia.tesapp.messages.LockView;
import se.dravavia.tesapp.tesrest.actionhandler.actions.UnregisterLockAction;
import se.dravavia.tesapp.tesrest.model.actiondata.lock.UnregisterLockSentData;
import se.dravavia.tesapp.util.BluetoothChecker;

/**
 * Most calls here just ask the view for a dialog. The real work is done in unregisterLock, loadPerson
 * and the two navigateToLockSettings calls.
 */
public final class LockInstallPresenter extends PersonPresenter<LockView>
        implements LockPresenter {
    /**
     * Used only by cancelLock, to stop scanning when the searching dialog is cancelled.
     */
    private LockScanner installer;
    private final BluetoothChecker lockStore;
    private RemoteActionSender actionHelper;

    public LockInstallPresenter(
            DataManager dataManager,
            RemoteActionSender actionHelper,
            Navigator lockManager,
            LockScanner installer,
            BluetoothChecker lockStore) {
        super(lockManager, dataManager);
        this.installer = installer;
        this.actionHelper = actionHelper;
        this.lockStore = lockStore;
    }
    @Override public void detachView2() {}
    @Override public void stop() {

    }

    @Override
    public void requestUpdate(LockInfo lockInfo) {
        view.showAdminReminder(lockInfo);
    }

    @Override public void requestUnregister(LockInfo lockInfo) {
        view.confirmUnregister(lockInfo);
    }

    @Override public void addLock() {
        view.showAddLockDialog();
    }

    @Override public void loadPerson(String personId) {
        // The result is used without a null check, so personId must match a person the data
        // manager knows; it is stored in the inherited person field before setPerson.
        person = dataManager.getPerson(personId);
        view.showLocks(person.getLocks());

        setPerson(person);

        // ensureEnabled runs after the list is already shown, so the screen appears first.
        lockStore.ensureEnabled();
    }

    @Override public void cancelLock() {
        installer.stopScanning();
    }

    @Override public void unregisterLock(LockInfo lockInfo) {
        // The lock is identified to the server by its device address together with the current
        // person's id.
        String deviceAddress = lockInfo.getDeviceAddress();
        String personId = person.getID();
        UnregisterLockAction action = new UnregisterLockAction();
        action.setUnregisterLockSentData(new UnregisterLockSentData(deviceAddress, personId));
        // The action is passed to serverHandler with the session's department before the lock is
        // removed locally.
        actionHelper.serverHandler.addAction(action, actionHelper.session.getDepartment());
        dataManager.removeLock(lockInfo);
        view.showLockUnregistered();
        // Redraws from person.getLocks(); if that list is empty, showLocks switches the view to
        // the no-locks layout.
        view.showLocks(person.getLocks());

    }

    /**
     * Called with the new lock's name. The progress dialog is shown first, then settings open with
     * a null address. openLockSettings passes an existing lock's address and description instead.
     */
    @Override public void createLock(String name) {
        view.showAdminSearching();
        lockManager.navigateToLockSettings(null, name, person.getID());


    }

    /**
     * Passes an existing lock's address and description with the person's id, so settings open for
     * that lock rather than a new one.
     */
    @Override public void openLockSettings(LockInfo lockInfo) {
        lockManager.navigateToLockSettings(lockInfo.getDeviceAddress(), lockInfo.getDescription(),
                person.getID());
    }
}
