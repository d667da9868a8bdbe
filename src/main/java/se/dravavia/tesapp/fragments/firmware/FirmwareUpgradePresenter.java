/*
 * Connects to a stored lock and runs a firmware upgrade through the lock manager's state handler,
 * reporting to a SelectView. setName must run before saveProfile, since saveProfile reads the lock
 * record that setName loads. Connection results are moved onto the data manager's thread, where
 * the session is stored and the upgrade is started with an UpgradeListener. Every view update is
 * posted back to the main thread through the shared handler. cancelEdit also uses the session
 * field, and it resets the lock only after a connection has set that field.
 */
package se.dravavia.tesapp.fragments.firmware;

import android.os.Handler;
import android.os.Looper;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.callbacks.ProfilePresenter;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockManager;
import se.dravavia.tesapp.managers.lock.LockScanner;
import se.dravavia.tesapp.managers.lock.ScanEventListener;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.SelectView;

/**
 * Upgrades the firmware of a lock.
 */

public final class FirmwareUpgradePresenter implements ProfilePresenter {

    private DataManager dataManager;
    LockDevice session;
    SelectView view;
    private LockInfo lockInfo;
    private LockManager lockManager;
    private LockScanner scanner;
    Navigator dialogManager;
    /**
     * Bound to the main looper so that callbacks arriving on other threads touch the view and
     * dialogs only on the UI thread.
     */
    final Handler handler;

    public FirmwareUpgradePresenter(LockManager lockManager,
                                    DataManager dataManager,
                                    LockScanner scanner,
                                    Navigator dialogManager) {
        this.lockManager = lockManager;
        this.dataManager = dataManager;
        this.scanner = scanner;
        this.dialogManager = dialogManager;

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void attachView(BaseView view) {
        this.view = (SelectView) view;
    }

    @Override
    public void setName(String name) {
        // Loads the lock record by the given address; saveProfile dereferences it without a check,
        // so a missing record would fail there.
        lockInfo = dataManager.getLock(name);
    }

    @Override
    public void saveProfile() {
        // findLock searches ACE locks only (device types 5 to 10); a BT lock is used from its stored address.
        if (lockInfo.isAceLock()) {
            scanner.findLock(this::onConnected, lockInfo.getDeviceAddress());
        } else {
            // A non-ACE lock counts as already connected: a device is built from the stored record
            // and address and handed on with status true.
            onConnected(true, lockInfo.getDeviceAddress(), scanner.createDevice(lockInfo, lockInfo.getDeviceAddress()));
        }
    }

    private void onConnected(boolean status, String address, LockDevice reConnectDevice) {
        // Moves onto the data manager's thread, so the session is set and the upgrade is started
        // there, whatever thread the scanner calls back on.
        dataManager.runOnDataManagerThread(() -> handleConnection(status, reConnectDevice));
    }

    private void handleConnection(boolean status, LockDevice reConnectDevice) {
        if (status) {
            session = reConnectDevice;
            // The session is stored before the upgrade starts, so cancelEdit can reset it while
            // the upgrade runs.
            lockManager.selectStateHandler(session).start(lockInfo, new UpgradeListener(), session);
        } else {
            handler.post(this::showError);
        }
    }

    private void showError() {
        if (view != null) {
            dialogManager.showAlertDialog(
                    R.string.upgrade_title,
                    R.string.alert_firmwareupgrade_error,
                    null);

            view.closeScreen();
        }
    }

    /**
     * Maps state-handler events onto the screen, each posted to the main thread. onScanFinished
     * shows the error alert and onScanStarted the success alert; both then close the screen.
     * onScanError passes its int on as a progress percentage, and onScanCancelled hides the Cancel
     * button.
     */
    final class UpgradeListener implements ScanEventListener {

        @Override
        public void onScanFinished() {
            handler.post(this::showError);
        }

        private void showError() {
            if (view != null) {
                dialogManager.showAlertDialog(
                        R.string.upgrade_title,
                        R.string.alert_firmwareupgrade_error,
                        null);

                view.closeScreen();
            }
        }

        @Override
        public void onScanStarted() {
            handler.post(this::showSuccess);
        }

        private void showSuccess() {
            if (view != null) {
                dialogManager.showAlertDialog(
                        R.string.upgrade_title,
                        R.string.alert_firmwareupgrade_success,
                        null);

                view.closeScreen();
            }
        }

        @Override
        public void onScanError(int scanOpResult) {
            handler.post(() -> updateProgress(scanOpResult));
        }

        private void updateProgress(int percentage) {
            if (view != null) {
                view.showProgress(percentage);
            }
        }

        @Override
        public void onScanCancelled() {
            handler.post(this::hideLoading);
        }

        private void hideLoading() {
            if (view != null) {
                view.hideCancelButton();
            }
        }
    }

    @Override
    public void cancelEdit() {
        // Before a connection succeeds the session is null and cancelling does nothing; after
        // that, the lock is reset with the flag true.
        if (session != null) {
            lockManager.reset(session, true);
        }
    }

    @Override
    public void start() {
        this.view = null;
    }

    @Override
    public void stop() {

    }

    @Override
    public void detachView2() {

    }
}
