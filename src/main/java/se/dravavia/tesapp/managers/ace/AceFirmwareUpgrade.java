/*
 * Runs a firmware upgrade of one ACE lock over two Bluetooth clients. start decodes the
 * recommended firmware image, builds an AuthChallenge from the lock's TBDN data and connects the
 * LockConnection. AceFirmwareCallback then sends the start-upgrade packet and hands over to the
 * GattFirmwareUpdater: at once when session.autoConnect is set, otherwise through
 * UpgradeTimeoutTask after the lock disconnects. AceUpgradeListener writes the image header once
 * the updater is ready and turns its progress, completion, errors and disconnects into results.
 * The inner classes share the finished and upgradeDone flags, the decoded firmware and
 * upgradeDetails, and each connect step is guarded by an 8000 ms TimeoutTask on handler.
 */
package se.dravavia.tesapp.managers.ace;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import se.dravavia.android.ble.AceCallback;
import se.dravavia.android.ble.AuthChallenge;
import se.dravavia.android.ble.GattFirmwareUpdater;
import se.dravavia.android.ble.LockConnection;
import se.dravavia.android.ble.PacketEncoder;
import se.dravavia.android.ble.UpdateListener;
import se.dravavia.android.ble.settings.FirmwareError;
import se.dravavia.android.ble.settings.LockAction;
import se.dravavia.android.network.util.Md5Util;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.TBDN;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockError;
import se.dravavia.tesapp.managers.lock.ScanEventListener;
import se.dravavia.tesapp.managers.lock.operation.UpgradeOperation;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.util.MainHandler;
import se.dravavia.tesapp.util.ViewUtils;

/**
 * This class initiates a firmware upgrade.
 */
public final class AceFirmwareUpgrade extends UpgradeOperation {

    LockConnection communicator;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Second client that carries the image; its events go to the AceUpgradeListener created in the
     * constructor.
     */
    GattFirmwareUpdater upgrader;
    private SessionUserPrefs userPrefs;
    LockDevice session;
    AuthChallenge upgradeDetails;
    /**
     * Set once the run has ended in success or an updater disconnect; the timer retry and
     * AceUpgradeListener.onDisconnected do nothing while it is true.
     */
    boolean finished;
    /**
     * True from AceFirmwareCallback.onConnected until onComplete; decides whether a lock
     * disconnect is the expected hand-over to the updater or a failure.
     */
    boolean upgradeDone;
    final MainHandler mainHandler;
    byte[] firmware;
    Timer timer;

    public AceFirmwareUpgrade(Context context, DataManager dataManager,
                              RemoteActionSender remoteActionSender,
                              LockConnection communicator, MainHandler mainHandler,
                              SessionUserPrefs userPrefs, BluetoothAdapter bluetoothAdapter) {
        super(dataManager, remoteActionSender);
        this.mainHandler = mainHandler;
        this.userPrefs = userPrefs;
        this.upgrader = new GattFirmwareUpdater(context, new AceUpgradeListener());
        this.communicator = communicator;
        this.timer = new Timer();
        this.bluetoothAdapter = bluetoothAdapter;
    }

    @Override
    public void start(LockInfo lockInfo, ScanEventListener scanEventListener, LockDevice session) {
        super.start(lockInfo, scanEventListener, session);

        this.session = session;

        // Reset for each run so the guards in onDisconnected() and UpgradeTimeoutTask act on this
        // upgrade only.
        finished = false;

        try {
            // The stored firmware data is Base64 text; any exception while fetching or decoding it
            // reports failure for the device address and ends the run before any connection is
            // made.
            firmware = net.iharder.Base64.decode(dataManager.getFirmwareVersion(this.lockInfo.getRecommendedFirmwareVersion()).getData());
        } catch (Exception exception) {
            timber.log.Timber.w(exception, " AceLockUpgradeCommunicator got Exception when getting firmware ");
            reportFailure(this.lockInfo.getDeviceAddress());
            return;
        }

        TBDN details = this.lockInfo.getTBDN();
        // A positive validFromSeconds selects the seconds-based challenge; otherwise the
        // validFrom/validUntil values are used together with the user's timezone.
        if(details.getValidFromSeconds() > 0){
            upgradeDetails = new AuthChallenge(details.getValidFromSeconds(),
                    details.getValidUntilSeconds(),
                    Md5Util.loadKey(details.getKey()),
                    details.getAddress());
        }else {
            upgradeDetails = new AuthChallenge(details.getValidFrom(),
                    details.getValidUntil(),
                    Md5Util.loadKey(details.getKey()),
                    details.getAddress(), userPrefs.getTimezone());
        }

        if (null != upgradeDetails) {
            // Arms the connect timeout; AceFirmwareCallback.onConnected removes it once the lock
            // answers.
            handler.postDelayed(new TimeoutTask(this), 8000);
            communicator.listener = new AceFirmwareCallback();
            communicator.connect(this.session.device, upgradeDetails);

        } else {
            reportFailure(this.lockInfo.getDeviceAddress());
        }
    }

    /**
     * Clearing upgradeDone means a later lock disconnect is no longer treated as the hand-over to
     * the updater.
     */
    @Override
    public void onComplete(){
        communicator.disconnect();
        upgradeDone = false;
    }

    /**
     * Class to report upgrade progress for a single ACE.
     */
    final class AceUpgradeListener implements UpdateListener {

        @Override
        public void onReady(){
            handler.removeCallbacksAndMessages(null);
            GattFirmwareUpdater updater = upgrader;
            byte[] image = firmware;
            // CRC-16-CCITT of the firmware image
            int crc = 0;
            for (int index = 0; index < image.length; index++) {
                // & binds tighter than ^, so only the unsigned byte is mixed into the byte-swapped
                // crc, and bits above 16 are dropped by the final mask. Example: one byte 0x31
                // from crc 0 gives mixed 0x31, shifted 0x32, folded 0x32032 and crc 0x2672.
                int mixed = (crc << 8 | crc >> 8) ^ image[index] & 0xff;
                int shifted = mixed ^ (mixed & 0xff) >> 4;
                int folded = shifted ^ shifted << 8 << 4;
                crc = (folded ^ (folded & 0xff) << 4 << 1) & 0xffff;
            }
            updater.firmware = image;
            // Header: 0, image length (little endian), CRC (little endian)
            byte[] header = {0, (byte) (image.length & 0xff), (byte) (image.length >> 8 & 0xff),
                    (byte) (image.length >> 16 & 0xff), (byte) (image.length >> 24 & 0xff), (byte) (crc & 0xff),
                    (byte) (crc >> 8 & 0xff)};
            // For that one-byte image the header is {0, 1, 0, 0, 0, 0x72, 0x26}; an empty image
            // gives seven zero bytes. A length of 70000 is written as 0x70, 0x11, 0x01, 0x00.
            updater.writeQueue.enqueueCharacteristicWrite(updater.gatt, updater.responseCharacteristic, header);
        }

        @Override
        public void onDisconnected() {
            // Only the first end of the run counts; a disconnect after onComplete reports nothing.
            if (!finished) {
                communicator.disconnect();
                reportFailure(upgradeDetails.userCode);
                finished = true;
            }
        }

        @Override
        public void onProgress(double progress) {
            // A progress of 0.426 gives 42, as the cast truncates.
            int percentage = (int)(progress * 100);
            scheduleTimeout(percentage);
        }

        @Override
        public void onComplete() {
            onResult(upgradeDetails.userCode, true);
            finished = true;
        }

        @Override
        public void onError(FirmwareError error) {
            reportFailure(upgradeDetails.userCode);
            timber.log.Timber.w("AceLockUpgradeCommunicator onUpgradeFailed %s",error);
        }
    }


    /**
     * Runs on the Timer thread. The reconnect is posted to mainHandler, and the 8-second timeout is
     * re-armed before retrying.
     */
    final class UpgradeTimeoutTask extends TimerTask {
        @Override
        public void run() {
            // Does nothing once finished is set, so a retry queued before completion is dropped.
            if (!finished) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new TimeoutTask(AceFirmwareUpgrade.this), 8000);
                mainHandler.post(this::retryUpgrade);
            }
        }

        private void retryUpgrade() {
            upgrader.connect(session.device);
        }
    }


    /**
     * Handles the connection events of the lock during a firmware upgrade.
     */
    final class AceFirmwareCallback extends AceCallback {

        @Override
        public void onConnected() {
            listener.onScanCancelled();
            handler.removeCallbacksAndMessages(null);
            // From here on a lock disconnect leads to the updater instead of a failure.
            upgradeDone = true;
            communicator.gattWriter.enqueueCharacteristicWrite(communicator.gatt, communicator.writeCharacteristic, PacketEncoder.startUpgrade());

            // With autoConnect the updater connects at once, to the device looked up by its
            // address with colons inserted and under a fresh timeout; without it, the updater
            // waits for the lock to disconnect.
            if (session.autoConnect) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new TimeoutTask(AceFirmwareUpgrade.this), 8000);
                mainHandler.post(this::connectRemoteDevice);
            }
        }

        private void connectRemoteDevice(){
            upgrader.connect(bluetoothAdapter.getRemoteDevice(ViewUtils.insertColons(lockInfo.getDeviceAddress())));
        }

        @Override
        public void onAuthError(int error) {
            // Codes other than expired or invalid keys stay UNKNOWN; the mapped value is only
            // logged, and the failure is reported under the user code.
            LockError lockError = LockError.UNKNOWN;
            switch (error) {
                case LockAction.KEYS_EXPIRED:
                    lockError = LockError.EXPIRED_KEYS;
                    break;
                case LockAction.KEYS_INVALID:
                    lockError = LockError.INVALID_KEYS;
                    break;
            }

            reportFailure(upgradeDetails.userCode);
            timber.log.Timber.w("AceFirmwareUpgrade authentication error %s", lockError);
        }

        @Override
        public void onDisconnected(int reason) {
            // Before onConnected a disconnect ends the run as a failure; after it, and without
            // autoConnect, the updater is started one second later through the timer.
            if (upgradeDone) {
                if (!session.autoConnect) {
                    timer.schedule(new UpgradeTimeoutTask(), 1000);
                }
            } else {
                communicator.disconnect();
                reportFailure(upgradeDetails.userCode);
            }
        }

    }
}
