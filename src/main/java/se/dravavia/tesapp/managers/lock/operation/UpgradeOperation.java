/*
 * Base for a firmware upgrade. start records the lock, listener, recommended firmware version and
 * device address. onResult reports the outcome by notifying the listener, saving the version as
 * installed on success, and queuing an UpgradeLockAction for the server. TimeoutTask, when posted
 * on the handler, reports failure for the stored address and then calls onComplete.
 */
package se.dravavia.tesapp.managers.lock.operation;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Date;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.ScanEventListener;
import se.dravavia.tesapp.tesrest.actionhandler.actions.UpgradeLockAction;
import se.dravavia.tesapp.tesrest.model.actiondata.lock.UpgradeLockSentData;

public abstract class UpgradeOperation {

    public Handler handler;
    protected DataManager dataManager;
    protected RemoteActionSender actionContext;

    public ScanEventListener listener;

    public LockInfo lockInfo;

    private String firmwareVersion;
    String deviceAddress;

    public UpgradeOperation(DataManager dataManager, RemoteActionSender actionContext) {
        this.dataManager = dataManager;
        this.actionContext = actionContext;
        this.handler = new Handler();
    }

    public void start(LockInfo lockInfo, ScanEventListener listener, LockDevice lockDevice) {
        this.lockInfo = lockInfo;

        this.listener = listener;

        // Read once at start, so a success records the version that was recommended at that time.
        this.firmwareVersion = lockInfo.getRecommendedFirmwareVersion();
        this.deviceAddress = lockInfo.getDeviceAddress();
    }

    /**
     * Holds the operation weakly, so a pending task does not keep it alive.
     */
    public static final class TimeoutTask implements Runnable {

        private final WeakReference<UpgradeOperation> ref;

        public TimeoutTask(UpgradeOperation upgradeOperation) {
            ref = new WeakReference<>(upgradeOperation);
        }

        @Override
        public final void run() {
            UpgradeOperation operation = ref.get();
            if (operation != null) {
                operation.reportFailure(operation.deviceAddress);
                operation.onComplete();
            }
        }
    }

    public abstract void onComplete();

    public final void reportFailure(String lockAddress) {
        onResult(lockAddress, false);
    }

    /**
     * Success calls onScanStarted and failure calls onScanFinished. Either way the event is queued
     * with the address stripped of colons.
     */
    public final void onResult(String deviceAddress, boolean result) {
        handler.removeCallbacksAndMessages(null);

        if (result) {
            listener.onScanStarted();

            dataManager.runOnDataManagerThread(this::saveFirmwareVersion);
        } else {
            listener.onScanFinished();
        }

        final RemoteActionSender actionSender = actionContext;
        final String firmwareVersion = this.firmwareVersion;
        final String address = deviceAddress.replace(":", "");

        final UpgradeLockAction action = new UpgradeLockAction();
        action.setUpgradeLockSentData(

                new UpgradeLockSentData(address, result, new Date(), firmwareVersion));

        actionSender.serverHandler.addAction(action, actionSender.session.getActionTarget());
    }

    private void saveFirmwareVersion() {
        dataManager.setInstalledFirmwareVersion(lockInfo, this.firmwareVersion);
    }

    /**
     * Passes the duration to listener.onScanError; nothing is posted on the handler here.
     */
    public final void scheduleTimeout(int timeoutMillis) {
        listener.onScanError(timeoutMillis);
    }
}
