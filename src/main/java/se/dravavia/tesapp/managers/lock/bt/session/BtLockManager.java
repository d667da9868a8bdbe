/*
 * Runs one lock or unlock command against a Bluetooth lock and reports the outcome to the listener
 * through onOperationResult. start builds an AccessKey from the device address and the lock's
 * TBDN, picks the command for the action and hands it to a new worker thread. The worker opens a
 * channel, wraps the command in a LoginCommand and executes it. LoginCommand talks back through
 * BtLockCallback: a failure is reported at once, a fresh TBDN restarts the operation with renewed
 * keys on another thread, and reset sets aborted so the worker skips its success report. Every
 * worker path ends in finish, which clears the handler, interrupts the stored thread and closes
 * the channel.
 */
package se.dravavia.tesapp.managers.lock.bt.session;

import java.io.IOException;

import timber.log.Timber;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.TBDN;
import se.dravavia.tesapp.managers.bt.AccessKey;
import se.dravavia.tesapp.managers.bt.BtConnectionFactory;
import se.dravavia.tesapp.managers.bt.commonlock.CommandChannel;
import se.dravavia.tesapp.managers.bt.commonlock.LockException;
import se.dravavia.tesapp.managers.bt.command.BaseCommand;
import se.dravavia.tesapp.managers.bt.protocol.command.LockCommand;
import se.dravavia.tesapp.managers.bt.command.LoginCommand;
import se.dravavia.tesapp.managers.bt.command.TimedCommand;
import se.dravavia.tesapp.managers.bt.protocol.command.UnlockCommand;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockError;
import se.dravavia.tesapp.managers.lock.LockListener;
import se.dravavia.tesapp.managers.lock.LockManager;
import se.dravavia.tesapp.managers.lockadapter.LockCallback;
import se.dravavia.tesapp.managers.lock.operation.LockOperation;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class BtLockManager extends LockOperation {
    private ServerDataLoader serverDataLoader;
    private SessionUserPrefs loginManager;
    /**
     * Set by BtLockCallback.reset from inside the login sequence and checked after execute
     * returns, so an aborted run reports no success; cleared by both start and renewKeys.
     */
    boolean aborted;

    public BtLockManager(
            DataManager dataMgr,
            RemoteActionSender rem,
            ServerDataLoader serverDataLoader,
            SessionUserPrefs loginMgr
    ) {
        super(dataMgr, rem);
        this.serverDataLoader = serverDataLoader;
        this.loginManager = loginMgr;
    }

    @Override
    public void startSoftwareUpgrade() {
        // Nothing to do here for BT locks.
    }

    @Override
    public void start(Person user, LockDevice lockDevice, int action,
                      LockListener listener, LockInfo lockInfo) {
        super.start(user, lockDevice, action, listener, lockInfo);
        aborted = false;
        this.action = action;
        // The device's Bluetooth address becomes the key's keyId, which performOperation later
        // uses to open the channel and to tag every result.
        btLock = newBtLock(lockDevice.device.getAddress(), lockInfo.getTBDN());
        // createOperation throws IllegalArgumentException for anything but LOCK or UNLOCK, so a
        // bad action fails here on the caller's thread before any worker starts.
        TimedCommand op = createOperation(action);
        startOperation(op, false);
    }

    /**
     * Reached through BtLockCallback.bindTbdn when login supplies a new TBDN; keeps the previous
     * keyId, builds a fresh key and reruns the stored action with useNewKeys true on a new thread,
     * overwriting the thread field.
     */
    public void renewKeys(TBDN tbdn) {
        btLock = newBtLock(btLock.keyId, tbdn);
        aborted = false;
        TimedCommand op = createOperation(action);
        startOperation(op, true);
    }

    private static AccessKey newBtLock(String address, TBDN tbdn) {
        return new AccessKey(tbdn.getValidFrom(), tbdn.getValidUntil(), tbdn.getKey(), address);
    }

    private void startOperation(final BaseCommand operation, final boolean useNewKeys) {
        thread = new Thread(() -> performOperation(useNewKeys, operation));
        thread.start();
    }

    private void performOperation(boolean useNewKeys, BaseCommand operation) {
        // Cleared first so that finish, reached through finally, only closes a channel opened by
        // this run.
        connection = null;
        try {
            connection = BtConnectionFactory.getInstance().open(btLock.keyId);
            listener.onConnected();
            LoginCommand loginCommand = new LoginCommand(btLock, useNewKeys, operation, serverDataLoader, new BtLockCallback());
            loginCommand.execute(btLock, connection);
            // Success is result 0 with the battery status read from the executed command; for
            // example, a command flagging low battery gives status code 1.
            if (!aborted) {
                onOperationResult(btLock.keyId, toLockEvent(action), (short) 0, null, 0, null, getStatusCode(operation), null, null);
            }
        } catch (LockException e) {
            Timber.i(e, "BT got LockException when performing lock operation.");
            LockError error = LockError.UNKNOWN;
            // Codes 7, 71, 120 and 135 map to specific errors; any other code is reported as
            // UNKNOWN.
            switch (e.errorCode) {
                case 7:
                    error = LockError.BATTERY_DEAD;
                    break;
                case 71:
                    error = LockError.INVALID_KEYS;
                    break;
                case 120:
                    error = LockError.CONNECTION_FAILED;
                    break;
                case 135:
                    error = LockError.TIMED_OUT;
                    break;
            }
            reportErrorState(error, operation);
        } catch (IOException e) {
            Timber.i(e, "BT got IOException when performing lock operation.");
            reportErrorState(LockError.CONNECTION_FAILED, operation);
        } catch (Exception e) {
            Timber.i(e, "BT got Exception when performing lock operation.");
            reportErrorState(LockError.UNKNOWN, operation);
        } finally {
            finish();
        }
    }

    @Override
    public void onFailure(LockError error){
        // Reports result 1 with no battery status, unlike reportErrorState, which reads it from
        // the failed command.
        onOperationResult(btLock.keyId, toLockEvent(action), (short) 1, error, 0, null, null, null, null);
    }

    private void reportErrorState(LockError error, BaseCommand commandFailedExecute) {
        onOperationResult(btLock.keyId, toLockEvent(action), (short) 1, error, 0, null, getStatusCode(commandFailedExecute), null, null);
    }

    @Override
    public void finish() {
        handler.removeCallbacksAndMessages(null);
        if (thread != null) {
            thread.interrupt();
        }
        if (connection != null) {
            connection.close();
        }
    }


    @Override
    public String toString() {
        return "BT";
    }

    /**
     * LOCK maps to event 1 and UNLOCK to 0; any other action throws.
     */
    private static short toLockEvent(int lockManagerAction) {
        switch (lockManagerAction) {
            case LockManager.OperationType.LOCK:
                return 1;
            case LockManager.OperationType.UNLOCK:
                return 0;
            default:
                throw new IllegalArgumentException("Invalid BT action, cannot cast to LockMessage.LockEvent.");
        }
    }

    private static TimedCommand createOperation(int action) {
        TimedCommand operation;
        switch (action) {
            case LockManager.OperationType.LOCK:
                operation = new LockCommand();
                break;
            case LockManager.OperationType.UNLOCK:
                operation = new UnlockCommand();
                break;
            default:
                throw new IllegalArgumentException("Invalid lock operation for BT Lock.");
        }
        return operation;
    }

    /**
     * Bad battery wins over low battery: 2 if bad, else 1 if low, else 0.
     */
    private static short getStatusCode(BaseCommand operation) {
        if (operation.isBadBattery()) {
            return 2;
        }
        if (operation.isLowBattery()) {
            return 1;
        }
        return 0;
    }

    private AccessKey btLock;
    private int action;
    private CommandChannel connection;
    private Thread thread;

    /**
     * Handed to LoginCommand so the login sequence can report failures, supply renewed keys or
     * mark the run aborted.
     */
    final class BtLockCallback implements LockCallback {
        private BtLockCallback() {}

        @Override
        public void bindState(LockError error) {
            onFailure(error);
        }

        @Override
        public void bindTbdn(TBDN tbdn) {
            renewKeys(tbdn);
        }

        @Override
        public void reset() {
            aborted = true;
        }
    }
}
