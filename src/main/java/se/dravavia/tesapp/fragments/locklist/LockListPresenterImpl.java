/*
 * Presenter for the lock list: it holds the person and a LockScanner, lockManager2, that reports
 * nearby locks. setFilter must run first, because it sets the person that every other method
 * reads, shows the locks, starts the scan and checks the LockInstall role. Locking and unlocking
 * both need the scanner to find a device for the lock and go through the LockAssistant held as
 * navigator. start stops any scan, and only setFilter starts a new one.
 */
package se.dravavia.tesapp.fragments.locklist;

import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.tesapp.activities.errors.LockAssistant;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.fragments.base.PersonPresenter;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockScanner;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.callbacks.LockListPresenter;
import se.dravavia.tesapp.messages.LockListView;

public final class LockListPresenterImpl extends PersonPresenter<LockListView>
        implements LockListPresenter {
    /**
     * The scanner; its nearbyLocks list is what the adapter uses to enable rows.
     */
    private LockScanner lockManager2;
    private final LockAssistant navigator;
    private AccessControl permissionChecker;

    public LockListPresenterImpl(DataManager dataManager, Navigator lockManager,
            LockScanner lockManager2, LockAssistant lockReminder, AccessControl permissionChecker) {

        super(lockManager, dataManager);
        this.lockManager2 = lockManager2;
        this.navigator = lockReminder;
        this.permissionChecker = permissionChecker;
    }

    /**
     * Unlocks only if the scanner has a device for this lock. Otherwise the view shows the
     * out-of-range message. The callback passed to navigator.unlock opens lock upgrade.
     */
    @Override
    public void selectLock(LockInfo lockInfo) {
        LockDevice device = lockManager2.findDevice(lockInfo);
        if (device != null) {
            navigator.unlock(person, device, lockInfo, () -> openLock(lockInfo));
        } else {
           view.showOutOfRange();
        }
    }

    private void openLock(LockInfo lockInfo) {
        lockManager.navigateToLockUpgrade(lockInfo);
    }

    @Override
    public void refreshList() {
        lockManager2.stopScanning();
        // The scan is stopped before leaving for the settings activity.
        lockManager.navigateToLockSettingsActivity(person.getID());
    }

    @Override
    public void stop() {

    }

    @Override
    public void start() {
        super.start();
        // After super.start() any running scan is stopped; scanning resumes only when setFilter is
        // called again.
        lockManager2.stopScanning();
    }

    @Override
    public void setFilter(String personId) {
        person = dataManager.getPerson(personId);
        view.showLockList(dataManager.getLocksWithTBDN(person));
        // The scan covers person.getLocks() while the list shows getLocksWithTBDN(person), and
        // each change callback sends the scanner's whole nearbyLocks list to the view.
        lockManager2.startScanForLocks(() -> onNearbyLocksChanged(), person.getLocks());
        if (permissionChecker.hasRole(Role.LockInstall, person)) {
            view.showInstallerActions();
        }
        setPerson(person);
    }

    private void onNearbyLocksChanged() {
        view.showNearbyLocks(lockManager2.nearbyLocks);
    }

    @Override
    public void unselectLock(LockInfo lockInfo) {
        // Same device lookup as selectLock; with no device found the view shows the out-of-range
        // message instead of locking.
        LockDevice device = lockManager2.findDevice(lockInfo);
        if (device != null) {
            navigator.lock(person, device, lockInfo, () -> onLocked());
        } else {
            view.showOutOfRange();
        }
    }

    /**
     * The count comes from getLocksWithTBDN, the same list the screen shows, not from
     * person.getLocks().
     */
    @Override
    public void clearList() {
        // A person with zero locks closes the screen through closeScreen.
        if (dataManager.getLocksWithTBDN(person).size() == 0) {
            view.closeScreen();
        }
    }

    // Nothing to do once the lock has been locked
    private static void onLocked() {}

    @Override
    public void detachView2() {}
}
