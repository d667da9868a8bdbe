/*
 * Runs one lock command over a Bluetooth connection and reports the outcome through the inherited
 * LockOperation result path. start builds an AuthChallenge from the lock's TBDN data, installs a
 * ConnectionCallback as the connection listener and connects. The callback requests device info,
 * records the firmware version, then sends the lock mode (or asks for log entries when deviceInfo
 * is 5) and turns the lock's status reply into success or a LockError. The connected, failed and
 * awaitingResponse flags are shared between the operation and the callback, and they decide
 * whether a disconnect means failure, a reconnect or the end of the session.
 */
package se.dravavia.tesapp.managers.ace;

import util.log.Logger;
import se.dravavia.android.ble.AceCallback;
import se.dravavia.android.ble.AuthChallenge;
import se.dravavia.android.ble.LockConnection;
import se.dravavia.android.ble.settings.AceDeviceInfo;
import se.dravavia.android.ble.settings.DeviceSettings;
import se.dravavia.android.ble.settings.AceStatus;
import se.dravavia.android.ble.settings.Weekday;
import se.dravavia.android.network.util.Md5Util;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.TBDN;
import se.dravavia.tesapp.managers.lock.AceLockMapper;
import se.dravavia.tesapp.managers.lock.LockStatusCases;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockError;
import se.dravavia.tesapp.managers.lock.LockListener;
import se.dravavia.tesapp.managers.lock.operation.LockOperation;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.util.MainHandler;

public final class AceLockOperation extends LockOperation {

    /**
     * Built in start and reused for every reconnect. Its userCode is passed as the device address
     * of the results reported once the callback is running.
     */
    AuthChallenge lockSession;
    /**
     * Holds the last reply that carried UPGRADE_IN_PROGRESS. start clears it, and
     * startSoftwareUpgrade later reports it as the success result.
     */
    AceStatus lastResponse;
    LockConnection bleConnection;
    /**
     * Set by the first onConnected and never cleared here, so later onConnected calls skip the
     * info request.
     */
    boolean connected;
    /**
     * True from the info request until a final reply, finish or startSoftwareUpgrade. While it is
     * set, a disconnect triggers a reconnect.
     */
    boolean awaitingResponse;
    /**
     * Set by onError and cleared by the next onConnected.
     */
    boolean failed;

    String firmwareVersion;
    LockDevice request;
    final MainHandler uiHandler;

    /**
     * Ace-side code from AceLockMapper.toAceOperation. It is sent with setLockMode and mapped back
     * to an event for each result.
     */
    int operationCode;
    private SessionUserPrefs loginManager;

    public AceLockOperation(DataManager dataManager, RemoteActionSender actionContext,
            LockConnection bleConnection, MainHandler uiHandler, SessionUserPrefs loginManager) {

        super(dataManager, actionContext);

        this.bleConnection = bleConnection;
        this.uiHandler = uiHandler;
        this.loginManager = loginManager;
    }

    @Override
    public final void start(Person person, LockDevice request,
            int aceOperation, LockListener listener, LockInfo lockInfo) {

        // super.start must run first: it arms the 40-second timeout and stores the listener and
        // lockInfo that the callback reads.
        super.start(person, request, aceOperation, listener, lockInfo);

        lastResponse = null;

        this.request = request;
        this.operationCode = AceLockMapper.toAceOperation(aceOperation);

        TBDN tbdn = lockInfo.getTBDN();

        // A positive seconds value selects the numeric validity window. Otherwise the challenge is
        // built from the other validity fields plus the session user's time zone.
        if (tbdn.getValidFromSeconds() > 0) {
            this.lockSession = new AuthChallenge(
                    tbdn.getValidFromSeconds(),
                    tbdn.getValidUntilSeconds(),
                    Md5Util.loadKey(tbdn.getKey()), tbdn.getAddress());
        } else {
            this.lockSession = new AuthChallenge(tbdn.getValidFrom(),
                    tbdn.getValidUntil(), Md5Util.loadKey(tbdn.getKey()),
                    tbdn.getAddress(), loginManager.getTimezone());
        }

        if (this.lockSession != null) {
            connected = false;
            failed = false;
            // The callback is installed before connecting so the first connection events reach
            // this operation.
            bleConnection.listener = new ConnectionCallback();

            // A deviceInfo of 5 connects through connectDelayed; every other value connects at
            // once.
            if (this.request.deviceInfo == 5) {
                bleConnection.connectDelayed(this.request.device, lockSession);
            } else {
                bleConnection.connect(this.request.device, lockSession);
            }

        } else {

            handler.removeCallbacksAndMessages(null);

            final LockError error = LockError.INVALID_KEYS;
            onOperationResult(this.request.address,
                    AceLockMapper.toAceEvent(this.operationCode), (short) 1, error, 0, null, null,
                    null, null);
        }
    }

    /**
     * Reports result 0 with the lock's sequence, mapped error code, mapped battery state and both
     * params. The base class then clears the timeout, notifies the listener and records the event.
     */
    private void handleSuccess(AceStatus response) {
        super.onOperationResult(lockSession.userCode,
                AceLockMapper.toAceEvent(operationCode), (short) 0, null, response.sequence,
                AceLockMapper.toAceErrorCode(response.errorCode),
                AceLockMapper.toAceBatteryState(response.batteryState),
                response.param1, response.param2);
    }

    /**
     * Reports result 1 with no lock data. Because batteryState is null, recordLockEvent leaves the
     * stored battery status unchanged.
     */
    @Override
    protected final void onFailure(LockError error) {
        super.onOperationResult(lockSession.userCode,
                AceLockMapper.toAceEvent(operationCode), (short) 1, error, 0, null, null, null,
                null);
    }

    @Override
    public final void finish() {
        awaitingResponse = false;

        // Remove all pending timeouts.
        handler.removeCallbacksAndMessages(null);

        // Also reached from the base TimeoutTask, which calls onFailure with TIMED_OUT just before
        // this.
        bleConnection.disconnect();
    }

    /**
     * Ends the connection the same way finish does. When firmwareVersion and lockInfo are both
     * set, it saves the version as recommended on the data manager thread. It then reports
     * lastResponse as success.
     */
    @Override
    public final void startSoftwareUpgrade() {
        // Remove all pending timeouts.
        handler.removeCallbacksAndMessages(null);

        awaitingResponse = false;
        bleConnection.disconnect();

        if (firmwareVersion != null && lockInfo != null) {
            dataManager.runOnDataManagerThread(this::saveRecommendedVersion);
        }

        handleSuccess(lastResponse);
    }

    private void saveRecommendedVersion() {
        dataManager.setRecommendedFirmwareVersion(this.lockInfo, firmwareVersion);
    }

    @Override
    public final String toString() {
        // Used as the name in the base class log lines, giving for example "Ace lock operation
        // succeeded."
        return "Ace";
    }

    /**
     * Receives events from bleConnection and drives the session, reading and writing the
     * operation's flags.
     */
    final class ConnectionCallback extends AceCallback {

        @Override
        public final void onConnected() {
            if (!connected) {

                // Only notify UI of a connected lock if no previous authentication was done.
                listener.onConnected();

                connected = true;
                awaitingResponse = true;
                // Only device info is requested here; onDeviceInfo sends the actual command once
                // the version is known.
                bleConnection.requestInfo();
            }

            // A successful connection clears the failure flag.
            failed = false;
        }

        @Override
        public final void onError(int errorCode) {

            LockError error = LockError.UNKNOWN;

            // Error codes are 1-based: code n reads slot n-1 of authErrorMap. Out-of-range codes
            // become case 0 and stay UNKNOWN; for example, code 0 gives index -1.
            int authIndex = errorCode - 1;
            int authCase = authIndex >= 0 && authIndex < AuthErrorCases.authErrorMap.length
                    ? AuthErrorCases.authErrorMap[authIndex] : 0;

            switch (authCase) {
                case 1: {
                    error = LockError.EXPIRED_KEYS;
                    break;
                }
                case 2: {
                    error = LockError.INVALID_KEYS;
                    break;
                }
                default:
                    break;
            }

            onFailure(error);

            // Set after reporting, so the disconnect that follows is not reported a second time as
            // CONNECTION_FAILED.
            failed = true;
        }

        /**
         * A disconnect before any connect or error is reported as CONNECTION_FAILED. Otherwise it
         * reconnects only while awaitingResponse is set. finish and startSoftwareUpgrade clear it
         * first, so their own disconnect ends the session.
         */
        @Override
        public final void onDisconnected(int sequence) {

            if (connected || failed) {

                if (awaitingResponse) {
                    // Reconnect while a response from the lock is still pending.
                    uiHandler.post(this::connectLock);
                }

            } else {
                onFailure(LockError.CONNECTION_FAILED);
            }

            Logger.debug("onDisconnected! Status %s, %s", sequence, 0);
        }

        /**
         * Reconnects with the same challenge. It is posted on uiHandler from onDisconnected.
         */
        private void connectLock() {
            bleConnection.connect(request.device, lockSession);
        }

        @Override
        public final void onActionResponse(AceStatus response) {
            Logger.debug("onActionResponse! Thread id %s", Thread.currentThread().getId());

            // Replies that arrive before onConnected has set connected are ignored.
            if (connected) {
                if (response.errorCode == Weekday.UPGRADE_IN_PROGRESS) {

                    listener.onTimeout();

                    // Kept so startSoftwareUpgrade can report it later. The connection and the
                    // timeout stay alive meanwhile.
                    lastResponse = response;

                    // handleUpgradeResponse runs on the data manager thread, which is why it posts
                    // its UI work.
                    dataManager.runOnDataManagerThread(() -> handleUpgradeResponse(response));

                } else {
                    // Remove all pending timeouts.
                    handler.removeCallbacksAndMessages(null);

                    awaitingResponse = false;
                    bleConnection.disconnect();

                    if (response.errorCode == Weekday.OPERATION_SUCCESSFUL) {

                        handleSuccess(response);

                    } else {

                        LockError error;
                        // Uses the same 1-based lookup as onError: errorCode n reads
                        // statusMap[n-1], and an out-of-range code gives case 0, which falls
                        // through to UNKNOWN.
                        int statusIndex = response.errorCode - 1;
                        int statusCase = statusIndex >= 0 && statusIndex < LockStatusCases.statusMap.length
                                ? LockStatusCases.statusMap[statusIndex] : 0;
                        switch (statusCase) {
                            // These cases report a failure that carries a null error.
                            case 1:
                            case 11: {
                                error = null;
                                break;
                            }
                            case 2:
                            case 3:
                            case 5:
                            case 8: {
                                error = LockError.HARDWARE_ERROR;
                                break;
                            }
                            case 7: {
                                error = LockError.BATTERY_DEAD;
                                break;
                            }
                            case 9: {
                                error = LockError.SECURE_LOCK_FAILED;
                                break;
                            }
                            case 12: {
                                error = LockError.DOOR_OPEN_ERROR;
                                break;
                            }
                            default: {
                                error = LockError.UNKNOWN;
                                break;
                            }
                        }

                        // A failed result still carries the lock's sequence, status and battery
                        // data, so battery status and history are recorded for failures too.
                        onOperationResult(lockSession.userCode, AceLockMapper.toAceEvent(operationCode), (short) 1, error,
                                response.sequence,
                                AceLockMapper.toAceErrorCode(response.errorCode),
                                AceLockMapper.toAceBatteryState(response.batteryState), response.param1, response.param2);
                    }
                }
            }
        }

        /**
         * Acts only when deviceInfo is 5. With no upgrade lock address, the session ends and
         * success is posted to the UI thread. Otherwise the listener gets onDisconnected after one
         * second while the timeout stays armed.
         */
        private void handleUpgradeResponse(AceStatus response) {
            if (request.deviceInfo == 5) {
                final long pause = 1000;

                if (lockInfo.upgradeLockAddress() == null) {

                    // Remove all pending timeouts.
                    handler.removeCallbacksAndMessages(null);
                    awaitingResponse = false;
                    bleConnection.disconnect();

                    // Posted because this method runs on the data manager thread.
                    uiHandler.post(() -> reportSuccess(response));
                } else {
                    uiHandler.postDelayed(this::clearTimeouts, pause);
                }
            }
        }

        private void reportSuccess(AceStatus response) {
            handleSuccess(response);
        }

        /**
         * Posted from handleUpgradeResponse after the one-second pause.
         */
        private void clearTimeouts() {
            listener.onDisconnected();
        }

        @Override
        public final void onDeviceInfo(AceDeviceInfo deviceInfo) {
            // The version string must contain a colon, because bytes[1] is read. For example,
            // "2:7" with necVersion 3 gives "H2_S7_NEC3_BC0.0.0".
            String[] bytes = deviceInfo.firmwareVersion.split(":");
            firmwareVersion = String.format("H%s_S%s_NEC%s_BC0.0.0", bytes[0], bytes[1], deviceInfo.necVersion);

            // Saved as installed here; startSoftwareUpgrade later stores the same string as
            // recommended.
            dataManager.runOnDataManagerThread(this::saveInstalledVersion);

            // When deviceInfo is 5, log entries are requested instead of setting the lock mode.
            if (request.deviceInfo == 5) {
                bleConnection.requestLogEntries();
            } else {
                bleConnection.setLockMode(operationCode, false);
            }
        }

        private void saveInstalledVersion() {
            dataManager.setInstalledFirmwareVersion(lockInfo, firmwareVersion);
        }

        @Override
        public final void onSettingsReceived(DeviceSettings settings) {

            // lockLevel is scaled by 1000 to milliseconds. Only values of 40 or more rearm the
            // timeout, with 5 seconds added: 45 gives 45000 + 5000 = 50000 ms. A value of 30
            // leaves the 40-second timeout from start running.
            int timeout = settings.lockLevel * 1000;
            int limit = 40000;
            if (timeout >= limit) {
                timeout += 5000;
                startTimeout(timeout);
            }

            // The lock mode is sent whatever the level was.
            bleConnection.setLockMode(operationCode, false);
        }
    }
}
