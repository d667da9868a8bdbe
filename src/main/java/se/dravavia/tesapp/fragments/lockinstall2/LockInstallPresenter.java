/*
 * Drives the screen that registers or updates a lock. It scans for locks, reads the chosen lock's
 * settings through the lock command manager, sends the user's settings or events to the lock and
 * registers the result with the server. loadLock starts the scan, and LockListCallback receives
 * the results. It either offers a chooser when a GEARLOCK is present or probes each lock in turn.
 * selectDevice, applySettings and handleEvent then carry the user's choices to the lock and to
 * installLock. Callback results reach the view only through the main-looper handler, and attach
 * must run before loadLock, which uses the view at once.
 */
package se.dravavia.tesapp.fragments.lockinstall2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.realm.RealmList;

import java.util.Iterator;
import java.util.List;

import util.log.Logger;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.actions.callbacks.ResultCallback;
import se.dravavia.tesapp.callbacks.MainPresenter;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.managers.bluetooth.ConnectionInfo;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockError;
import se.dravavia.tesapp.managers.lock.LockListener;
import se.dravavia.tesapp.managers.lock.LockManager;
import se.dravavia.tesapp.managers.lock.LockScanner;
import se.dravavia.tesapp.managers.lockadapter.AceEvent;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.MainView;

public final class LockInstallPresenter implements MainPresenter {
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread; the listeners
     * below post through it before touching the view.
     */
    final Handler handler;
    /**
     * Cleared by start, which is why most posted view updates check it for null first.
     */
    MainView view;
    DataManager dataManager;
    LockScanner lockManager;
    LockManager commandManager;
    private ServerDataLoader secretProvider;
    private RemoteActionSender installer;
    private Person person;
    LockInfo lockInfo;
    LockDevice selectedDevice;
    /**
     * Set by InstallCallback.onLockInfo and read by the probing loop in onDevicesFound to stop
     * trying further devices; loadLock resets it.
     */
    boolean infoReceived;
    /**
     * Set by start so that the next LockOpCallback.onUnlocked skips closing the screen; onUnlocked
     * then clears it again.
     */
    boolean finished;
    /**
     * Guards probeDone: the probing loop waits on it while InstallCallback sets probeDone and
     * notifies from onLockInfo or onError.
     */
    private Object monitor = new Object();
    private boolean probeDone;
    /**
     * Set before requestInstall is posted, so a second onLocked arriving before it runs does not
     * queue another TOGGLE. It is cleared by loadLock and by lockCallback's error path when
     * secureDoor is set.
     */
    boolean installPending = false;
    /**
     * Set by handleEvent from the last ACE event's code. While true, a locked report starts a
     * TOGGLE calibration, and an operation error is shown as a calibration failure.
     */
    boolean secureDoor;
    /**
     * Filled on the main thread by fetchGearLockSecret; a null or empty value makes applySettings
     * leave the GEARLOCK connection info untouched.
     */
    String secret;
    boolean secretValid;

    @Override
    public final void attach(BaseView baseView) {
        // The cast throws ClassCastException if the given view is not a MainView.
        this.view = (MainView) baseView;
        this.view.showConnecting();
    }

    public LockInstallPresenter(DataManager dataManager, RemoteActionSender installer,
                                LockScanner lockManager, LockManager commandManager,
                                ServerDataLoader secretProvider) {
        this.dataManager = dataManager;
        this.installer = installer;
        this.lockManager = lockManager;
        this.commandManager = commandManager;
        this.secretProvider = secretProvider;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void loadLock(String lockId, String description, String personId) {
        // The description is used only for a newly created lock.
        person = dataManager.getPerson(personId);

        if (person != null) {
            view.setTitle(person.getName());
        }

        // With a null lockId nothing is looked up, so the branch below follows whatever lockInfo
        // already holds, which is null on a new presenter.
        if (lockId != null) {
            lockInfo = dataManager.getLock(lockId);
        }

        infoReceived = false;
        // REGISTER is chosen when no stored lock exists and UPDATE otherwise; the same test picks
        // the button text and whether scanning gets the stored info or null.
        view.setUpdateState(lockInfo == null ? UpdateState.REGISTER : UpdateState.UPDATE);
        if (lockInfo != null) {
            view.showLockInfo(lockInfo);
            view.setRegisterButtonText(R.string.update_lock);
            lockManager.startScanning(new LockListCallback(), lockInfo);
        } else {
            view.setRegisterButtonText(R.string.register_lock);
            lockInfo = new LockInfo();
            lockInfo.setDescription(description);
            // The new lock starts with the current person as its only owner; saveNewLock later
            // persists it together with that person.
            RealmList<Person> persons = new RealmList<>();
            persons.add(person);
            lockInfo.setPersons(persons);

            lockManager.startScanning(new LockListCallback(), null);
        }


        // Reset here so that a secure-door lock seen after this load can queue one TOGGLE again.
        installPending = false;
    }

    @Override
    public final void stopScanAndClose() {
        lockManager.stopScanning();
        view.closeScreen();
    }

    @Override
    public final void unlock() {
        view.showUnlocking();
        commandManager.runOperation(selectedDevice, LockManager.OperationType.UNLOCK, lockCallback);
    }

    @Override
    public final void lock() {
        view.showLocking();
        commandManager.runOperation(selectedDevice, LockManager.OperationType.LOCK, lockCallback);
    }

    @Override
    public final void saveNewLock() {
        dataManager.saveNewLock(lockInfo, person);
    }

    @Override
    public final void handleEvent(AceEvent event) {
        // Only ACE events go on; other types are dropped without changing secureDoor or contacting
        // the server.
        if (event.getType() != LockDevice.LockType.ACE) {
            return;
        }

        commandManager.queueMessage(selectedDevice, event);
        // secureDoor is updated after the event is queued but before registration; lockCallback
        // reads it later, when the lock reports locked or an error.
        if (event.getEventCode() == AceEvent.EventCode.SECURE_DOOR) {
            Logger.log("Secure door");
            secureDoor = true;
        } else {
            secureDoor = false;
        }

        installLock(event);
    }

    private void installLock(AceEvent event) {
        // The event data is sent as a string, or as an empty string when the event carries none.
        // The completion callback reads the lockInfo field when it runs, not when registration
        // starts. It looks the lock up by device address on the data manager thread and clears a
        // stored lock's ongoing-installation flag, the flag applySettings sets.
        installer.registerLock(lockInfo.getSerialNumber(), lockInfo.getDeviceAddress(),
                person.getID(), (event.getData() != null) ? event.getData().toString() : "",
                lockInfo.getDescription(), lockInfo.getBattLevel(), lockInfo.getInstallationType(),
                () -> {
                    dataManager.runOnDataManagerThread(() -> {
                        LockInfo info = dataManager.getLock(lockInfo.getDeviceAddress());
                        if (info != null) {
                            dataManager.setOnGoingInstallation(info, false);
                        }
                    });
                });
    }

    @Override
    public final void applySettings(AceEvent event) {
        view.showUpdatingSettings();
        // Marked ongoing here; the completion callback passed in installLock clears the flag
        // again.
        dataManager.setOnGoingInstallation(lockInfo, true);
        // For a GEARLOCK with a fetched secret, the event's ConnectionInfo is edited in place
        // before it is queued: label takes the secret and enabled takes secretValid. The cast
        // assumes GEARLOCK events carry ConnectionInfo data.
        if (event.getType() == LockDevice.LockType.GEARLOCK && !TextUtils.isEmpty(secret)) {
            ConnectionInfo info = (ConnectionInfo) event.getData();
            info.enabled = secretValid;
            info.label = secret;
        }
        commandManager.queueMessage(selectedDevice, event);
        installLock(event);
        view.setRegisterButtonText(R.string.update_lock);
    }

    private void requestInstall() {
        view.showCalibrating();
        // Runs through lockCallback, whose onLocked checks installPending, so this TOGGLE's own
        // locked report does not queue another TOGGLE.
        commandManager.runOperation(selectedDevice, LockManager.OperationType.TOGGLE, lockCallback);
    }

    @Override
    public final void completeOperation() {
        // Both this call and applyBlacklistAddress act on the handler for selectedDevice, so a
        // device must already have been selected by selectDevice or the scan callbacks.
        commandManager.selectOperationHandler(selectedDevice).complete();
    }

    @Override
    public final void applyBlacklistAddress(String address) {
        commandManager.selectOperationHandler(selectedDevice).onSettingsApplied(address);
    }

    @Override
    public final void setInstallationType(int installationType) {
        dataManager.setLockInstallationType(lockInfo, installationType);
    }

    @Override
    public final void saveLockDescription(String description) {
        dataManager.saveLockDescription(lockInfo, description);
    }

    @Override
    public final void selectDevice(LockDevice device) {
        selectedDevice = device;
        view.showReadingSettings();
        dataManager.runOnDataManagerThread(() -> {
            // Colons are stripped before storing, so "AA:BB:CC" is stored as "AABBCC"; the write
            // runs on the data manager thread while closeLock below goes ahead.
            dataManager.setDeviceAddress(lockInfo, device.address.replaceAll(":", ""));
        });

        // GEARLOCK settings are read through LockInfoCallback, which shows errors in the view.
        // Other types use InstallCallback, whose error path only signals the monitor; nothing
        // waits on it here, so that notify has no effect.
        if (device.type == LockDevice.LockType.GEARLOCK) {
            commandManager.closeLock(device, lockInfo, new LockInfoCallback());
        } else {
            commandManager.closeLock(device, lockInfo, new InstallCallback());
        }
    }

    @Override
    public final void fetchGearLockSecret() {
        view.showFetchingGearLockData();
        // Both outcomes are posted to the main thread. onResult stores the secret for
        // applySettings and asks the user to activate the GEARLOCK, while onDone shows the secret
        // error.
        secretProvider.fetchLockSecret(lockInfo.getDeviceAddress(), new ResultCallback() {
            @Override
            public void onResult(boolean valid, String secretText) {
                handler.post(() -> {
                    // Read later by applySettings when filling a GEARLOCK ConnectionInfo.
                    secretValid = valid;
                    secret = secretText;
                    view.dismissProgress();
                    view.askToActivateGearLock();
                });
            }

            @Override
            public void onDone() {
                handler.post(LockInstallPresenter.this::showSecretError);
            }
        });
    }

    /**
     * Listener for the UNLOCK, LOCK and TOGGLE operations run from unlock, lock and
     * requestInstall.
     */
    LockListener lockCallback = new LockListener() {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onLocked() {
            handler.post(this::showLockedView);
            // installPending makes this fire once. The TOGGLE started by requestInstall also
            // reports through this listener, and without the flag each of its locked reports would
            // queue yet another TOGGLE.
            if (secureDoor && !installPending) {
                installPending = true;
                handler.post(LockInstallPresenter.this::requestInstall);
            }
        }

        private void showLockedView() {
            onConfigUpdated(true);
        }

        @Override
        public void onUnlocked() {

        }

        @Override
        public void onEvent(short event) {
            handler.post(this::showReadyView);
        }

        private void showReadyView() {
            if (view != null) {
                view.showOperationSucceeded();
            }
        }

        @Override
        public void onMessage(AceEvent event) {

        }

        @Override
        public void onError(LockError error) {
            handler.post(this::updateView);
        }

        private void updateView() {
            if (view != null) {
                view.showOperationFailed();
                // For a secure door, the failure is shown as a calibration error and the view
                // falls back to the normal lock type. installPending is also cleared, so a later
                // locked report can queue the TOGGLE again.
                if (secureDoor) {
                    final int defaultCode = AceEvent.EventCode.DEFAULT;
                    view.showCalibrationError();
                    view.selectNormalLockType();
                    installPending = false;
                }
            }
        }

        @Override
        public void onLockInfo(LockInfo lockInfo) {

        }

        @Override
        public void onTimeout() {
            handler.post(this::showDoorOpen);
        }

        private void showDoorOpen() {
            view.showDoorOpen();
        }
    };

    private void showSecretError() {
        view.dismissProgress();
        view.showLockError(R.string.failed_to_get_lock_secret);
    }

    private void storeDeviceAddress(LockDevice device) {
        dataManager.setDeviceAddress(lockInfo, device.address.replaceAll(":", ""));
    }

    @Override
    public final void start() {
        // Acts as teardown. view is cleared first, so posted updates that check it do nothing, and
        // finished makes LockOpCallback skip closing the screen on its next unlocked report.
        view = null;
        finished = true;
        lockManager.stopScanning();
        // The operation handler is stopped only when a device has been selected.
        if (selectedDevice != null) {
            commandManager.selectOperationHandler(selectedDevice).stop();
        }

    }

    @Override
    public final void stop() {

    }

    @Override
    public final void detachView2() {

    }

    /**
     * Listener for closeLock on non-GEARLOCK locks, used by the probing loop and by selectDevice.
     * Its onLockInfo and onError end the probing loop's wait; its other reports only update the
     * view.
     */
    final class InstallCallback implements LockListener {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onLocked() {
            handler.post(() -> {
                onConfigUpdated(true);
            });
        }

        @Override
        public void onUnlocked() {

        }

        @Override
        public void onEvent(short event) {

        }

        @Override
        public void onMessage(AceEvent event) {
            handler.post(() -> {
                showCommandResult(event);
            });
        }

        @Override
        public void onError(LockError error) {
            // An error ends the wait for this device without setting infoReceived, so the probing
            // loop moves on to the next device.
            synchronized (monitor) {
                probeDone = true;
                monitor.notify();
            }
        }

        @Override
        public void onLockInfo(LockInfo info) {
            // Written before the monitor block so that the waiting thread, woken through the same
            // monitor, sees it and skips the remaining devices.
            infoReceived = true;
            synchronized (monitor) {
                probeDone = true;
                monitor.notify();
            }
            handler.post(() -> showLockInfo(info));
        }

        @Override
        public void onTimeout() {

        }
    }

    /**
     * Listener for reading a GEARLOCK picked through selectDevice; errors only show a failure, and
     * lock info is shown once the progress dialog is dismissed.
     */
    final class LockInfoCallback implements LockListener {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onLocked() {
            handler.post(LockInfoCallback.this::showLockedView);
        }

        private void showLockedView() {
            onConfigUpdated(true);
        }

        @Override
        public void onUnlocked() {

        }

        @Override
        public void onEvent(short event) {

        }

        @Override
        public void onMessage(AceEvent event) {
            handler.post(() -> {
                showCommandResult(event);
            });
        }

        @Override
        public void onError(LockError error) {
            handler.post(this::resetView);
        }

        private void resetView() {
            if (view != null) {
                view.showOperationFailed();
            }
        }

        @Override
        public void onLockInfo(LockInfo lockInfo) {
            handler.post(() -> {
                showInfo(lockInfo);
            });
        }

        private void showInfo(LockInfo info) {
            if (view != null) {
                Logger.log("onLockInfoReceived onLockInfoReceived onLockInfoReceived");
                view.dismissProgress();
                // Posted again, so lock info is shown after dismissProgress has taken effect.
                handler.post(() -> showLockInfo(info));
            }
        }

        @Override
        public void onTimeout() {

        }
    }

    /**
     * Scan results for loadLock. When any found device is a GEARLOCK, the user picks from a list;
     * otherwise each device is probed in turn until one returns lock info.
     */
    final class LockListCallback implements LockScanner.ScanCallback2 {
        @Override
        public void onScanStopped() {
            handler.post(this::dismissConnecting);
        }

        private void dismissConnecting() {
            if (view != null) {
                view.dismissConnecting();
            }
        }

        @Override
        public void onDevicesFound(List<LockDevice> devices) {
            LockDevice lock = null;

            // One GEARLOCK is enough to show the chooser with the whole list, including any locks
            // of other types.
            for (LockDevice device : devices) {
                if (device.type.equals(LockDevice.LockType.GEARLOCK)) {
                    lock = device;
                    break;
                }
            }

            if (lock != null) {
                handler.post(() -> showList(devices));
                return;
            }

            // Example: with devices A, B and C, if A reports an error and B reports lock info,
            // infoReceived becomes true and C is skipped. probeDone is reset under the monitor
            // before each closeLock, so a true value left by the previous device cannot end the
            // wait early. The wait blocks the thread that delivered onDevicesFound.
            for (final LockDevice device : devices) {
                if (!infoReceived) {
                    selectedDevice = device;
                    dataManager.runOnDataManagerThread(() -> storeDeviceAddress(device));
                    synchronized (monitor) {
                        probeDone = false;
                    }
                    commandManager.closeLock(device, lockInfo, new InstallCallback());
                    // Block until the install callback reports lock info or an error
                    synchronized (monitor) {
                        try {
                            // The wait ends only when InstallCallback reports onLockInfo or
                            // onError; an interrupt also ends it after the stack trace, and the
                            // loop goes on.
                            while (!probeDone) {
                                monitor.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // No probed device returned lock info, so the screen shows a timeout and closes.
            if (!infoReceived) {
                handler.post(LockListCallback.this::onTimedOut);
            }
        }

        private void showList(List<LockDevice> devices) {
            if (view != null) {
                view.dismissProgress();
                view.showLockChooser(devices);
            }
        }

        private void onTimedOut() {
            LockInstallPresenter.this.onTimedOut();
        }

        @Override
        public void onDeviceFound(LockDevice device) {
            // Ignored when no view is attached. The device's settings are then read through
            // LockOpCallback, whose unlocked and error reports can close the screen.
            if (view != null) {
                handler.post(this::showReadingSettings);
                selectedDevice = device;
                dataManager.runOnDataManagerThread(() -> storeDeviceAddress(device));
                commandManager.closeLock(device, lockInfo, new LockOpCallback());
            }
        }

        private void showReadingSettings() {
            view.showReadingSettings();
        }

        private void storeDeviceAddress(LockDevice device) {
            LockInstallPresenter.this.storeDeviceAddress(device);
        }

    }

    /**
     * Listener for a lock the scanner found directly. A locked report may start calibration as in
     * lockCallback. An unlocked report ends the screen unless start has set finished, and most
     * errors close the screen.
     */
    final class LockOpCallback implements LockListener {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onLocked() {
            handler.post(LockOpCallback.this::showLockedView);
            if (secureDoor && !installPending) {
                installPending = true;
                handler.post(LockInstallPresenter.this::requestInstall);
            }
        }

        private void showLockedView() {
            onConfigUpdated(true);
        }

        @Override
        public void onUnlocked() {
            // finished is cleared after every unlocked report, so after start only the first such
            // report is skipped.
            if (!finished) {
                lockManager.stopScanning();
                handler.post(this::finishOperation);
            }
            finished = false;
        }

        private void finishOperation() {
            view.showDisconnected();
            view.dismissProgress();
            view.closeScreen();
        }

        @Override
        public void onEvent(short event) {
            handler.post(() -> {
                if (view != null) {
                    view.showOperationSucceeded();
                }
            });
        }

        @Override
        public void onMessage(AceEvent event) {
            handler.post(() -> {
                showCommandResult(event);
            });
        }

        @Override
        public void onError(LockError error) {
            handler.post(() -> showError(error));
        }

        private void showError(LockError error) {
            if (view != null) {
                // Blacklist failures leave the progress and the screen open. Every other error
                // dismisses the progress, shows either the timeout or the admin message and closes
                // the screen.
                if (error == LockError.ADD_BLACKLIST_FAILED || error == LockError.CLEAR_BLACKLIST_FAILED) {
                    view.showLockError(R.string.lock_op_failed);
                } else {
                    view.dismissProgress();
                    if (error == LockError.TIMED_OUT) {
                        view.showLockError(R.string.lock_settings_operation_failed_timed_out);
                    } else {
                        view.showLockError(R.string.lock_settings_failed_admin);
                    }

                    view.closeScreen();
                }
            }
        }

        @Override
        public void onLockInfo(LockInfo lockInfo) {
            handler.post(() -> showLockInfo(lockInfo));
        }

        @Override
        public void onTimeout() {

        }
    }

    private void showLockInfo(LockInfo info) {
        if (view == null) {
            return;
        }
        view.showLockInfo(info);
        // Finds the first department lock with the same serial number; TextUtils.equals also
        // counts two null serials as equal. Owner names are joined with ", ", so owners X, Y and Z
        // give "X, Y, Z"; when no lock matches, no owners are shown.
        for (LockInfo item : dataManager.getLocksForDepartment()) {
            if (TextUtils.equals(item.getSerialNumber(), info.getSerialNumber())) {
                StringBuilder builder = new StringBuilder();
                Iterator<Person> it = item.getPersons().iterator();
                while (it.hasNext()) {
                    Person person = it.next();
                    builder.append(person.getName());
                    if (it.hasNext()) {
                        builder.append(", ");
                    }
                }
                view.showLockOwners(builder.toString());
                break;
            }
        }

    }

    private void showCommandResult(AceEvent event) {
        view.dismissProgress();
        view.showSettings(event);
    }

    /**
     * Called from the locked reports of all four lock listeners; with ok true it dismisses the
     * progress and marks the update DONE.
     */
    private void onConfigUpdated(boolean ok) {
        if (view != null) {
            view.dismissProgress();
            if (ok) {
                view.setUpdateState(UpdateState.DONE);
                view.showConfigUpdated();
            } else {
                view.showLockError(R.string.lock_settings_operation_config_update_failed);
            }
        }
    }

    /**
     * Reached from the probing loop when no device gave lock info; the screen closes right after
     * the timeout message.
     */
    private void onTimedOut() {
        if (view != null) {
            view.dismissProgress();
            view.showLockError(R.string.lock_settings_operation_failed_timed_out);
            view.closeScreen();
        }
    }
}
