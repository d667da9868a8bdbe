/*
 * Base for one lock command. start arms a 40-second timeout on a Handler and stores the person,
 * listener and lock. Subclasses report through onOperationResult, which cancels the timeout and
 * tells the listener; then, on the data manager thread, it updates battery status, saves lock
 * history and queues a LockEventAction for the server. If no result arrives first, TimeoutTask
 * calls onFailure with TIMED_OUT and then finish. Every timeout shares one handler, so
 * removeCallbacksAndMessages(null) drops them all at once.
 */
package se.dravavia.tesapp.managers.lock.operation;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Date;

import util.log.Logger;
import se.dravavia.android.network.dtos.LockDto;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockError;
import se.dravavia.tesapp.managers.lock.LockListener;
import se.dravavia.tesapp.tesrest.actionhandler.actions.LockEventAction;
import se.dravavia.tesapp.tesrest.model.actiondata.lock.LockEventSentData;

public abstract class LockOperation {

    protected Person person;

    public LockListener listener;
    public LockInfo lockInfo;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the operation, and timeouts run on that thread.
     */
    public Handler handler = new Handler();

    public DataManager dataManager;
    protected RemoteActionSender actionContext;

    public LockOperation(DataManager dataManager, RemoteActionSender actionContext) {
        this.dataManager = dataManager;
        this.actionContext = actionContext;
    }

    public void start(Person person, LockDevice request, int operationCode,
            LockListener listener, LockInfo lockInfo) {

        // Remove all pending timeouts.
        handler.removeCallbacksAndMessages(null);

        // Subclasses may replace this timeout later through startTimeout.
        final long timeout = 40000L;
        handler.postDelayed(new TimeoutTask(this), timeout);

        this.person = person;
        this.listener = listener;
        this.lockInfo = lockInfo;
    }

    /**
     * Holds the operation weakly, so a pending timeout does not keep a discarded operation alive.
     * If the operation has already been collected, the task does nothing.
     */
    static final class TimeoutTask implements Runnable {

        private final WeakReference<LockOperation> ref;

        protected TimeoutTask(LockOperation lockOperation) {
            ref = new WeakReference<>(lockOperation);
        }

        @Override
        public final void run() {
            LockOperation lockOperation = ref.get();
            if (lockOperation != null) {
                lockOperation.onFailure(LockError.TIMED_OUT);
                lockOperation.finish();
            }
        }
    }

    protected abstract void onFailure(LockError error);

    public final void onOperationResult(
            String deviceAddress,
            short operation,
            short result,
            LockError error,
            int sequence,
            Short errorCode,
            Short batteryState,
            Integer param1,
            Integer param2) {

        // Remove all pending timeouts.
        handler.removeCallbacksAndMessages(null);

        // A result of 0 sends batteryState to onEvent; any other value sends error to onError.
        if (result == 0) {
            Logger.info("%s lock operation succeeded.", this);
            listener.onEvent(batteryState);
        } else {
            Logger.warn("%s lock operation failed.", this);
            listener.onError(error);
        }

        // Colons are stripped from the address. That stripped form is what gets used for the lock
        // lookup, the history entry and the server event.
        final String address = deviceAddress.replace(":", "");

        dataManager.runOnDataManagerThread(() -> recordLockEvent(address, batteryState, operation,
                result, error, errorCode, sequence, param1, param2));
    }

    private void recordLockEvent(String deviceAddress, Short batteryState, short operation,
            short result, LockError error, Short errorCode, int sequence, Integer param1,
            Integer param2) {

        // Battery codes 0, 1, and 2 or 3 map to OK, Low and Critical. A null or any other code
        // leaves the stored status unchanged.
        if (batteryState != null) {
            LockInfo lock = dataManager.getLock(deviceAddress);
            switch (batteryState) {
                case 0:
                dataManager.setBattStatus(lock, LockDto.BatteryStatus.OK);
                break;
                case 1:
                dataManager.setBattStatus(lock, LockDto.BatteryStatus.Low);
                break;
                case 2:
                case 3:
                dataManager.setBattStatus(lock, LockDto.BatteryStatus.Critical);
                break;
            }
        }

        dataManager.saveLockHistory(deviceAddress, person, operation, result, error,
                errorCode);

        RemoteActionSender actionSender = actionContext;
        // A null person is accepted and results in a null person ID in the event.
        final String personId = person == null ? null : person.getID();

        final LockEventAction action = new LockEventAction();

        final LockEventSentData sentData = new LockEventSentData(batteryState, sequence, param1,
                deviceAddress, operation, new Date(), personId, result, errorCode, param2);

        action.setLockEventSentData(sentData);

        actionSender.serverHandler.addAction(action, actionSender.session.getActionTarget());
    }

    public abstract void finish();

    public abstract void startSoftwareUpgrade();

    /**
     * Replaces every pending timeout with a single one of the given length.
     */
    public final void startTimeout(int timeoutMillis) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new TimeoutTask(this), timeoutMillis);
    }
}
