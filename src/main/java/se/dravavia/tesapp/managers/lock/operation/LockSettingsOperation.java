/*
 * Base for reading or writing lock settings. start stores the lock, config and listener and arms a
 * 30-second Handler timeout; if nothing clears it first, it reports TIMED_OUT through
 * onSettingsResult. onConfigSet and onSettingsResult clear that timeout and notify the listener. A
 * separate Timer and the timeoutTask field support a second timeout mechanism, which cancelTimer
 * and stop cancel.
 */
package se.dravavia.tesapp.managers.lock.operation;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import util.log.Logger;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockError;
import se.dravavia.tesapp.managers.lock.LockListener;
import se.dravavia.tesapp.managers.lockadapter.AceEvent;

public abstract class LockSettingsOperation {

    public LockListener listener;

    protected LockDevice lockConfig;
    /**
     * Not assigned here; cancelTimer cancels it and clears it when it is set.
     */
    public TimerTask timeoutTask;

    public LockInfo lockInfo;

    public Handler handler;
    protected int settingsType;
    /**
     * One Timer, with its own thread, is created per operation in the constructor.
     */
    public Timer timer;

    public DataManager dataManager;

    public LockSettingsOperation(DataManager dataManager) {
        this.dataManager = dataManager;
        this.handler = new Handler();
        this.timer = new Timer();
    }

    /**
     * Calling start again drops the earlier timeout before arming a new one.
     */
    public void start(LockInfo lockInfo, LockDevice lockConfig, LockListener listener) {
        this.lockInfo = lockInfo;
        this.lockConfig = lockConfig;
        this.listener = listener;

        // Remove any pending timeouts
        clearHandler();

        long timeout = 30000L;
        handler.postDelayed(new TimeoutTask(this), timeout);
    }

    /**
     * Cancels timeoutTask and removes the handler timeout posted by start.
     */
    public void stop() {
        cancelTimer();
        clearHandler();
    }

    public abstract void sendConfig(AceEvent e);

    public abstract void complete();

    public final void onConfigReceived(AceEvent event) {

        Logger.warn("%s lock config received.", this);

        listener.onMessage(event);
    }

    /**
     * Clears the timeout and reports onLocked. The log line always prints success:true.
     */
    public final void onConfigSet() {

        Logger.warn("%s lock config was set with success:%s.", this, true);

        clearHandler();

        listener.onLocked();
    }

    public abstract void onTimeout();

    public final void cancelTimer() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    public final void clearHandler() {
        handler.removeCallbacksAndMessages(null);
    }

    public final void onLockInfoReceived(LockInfo lockInfo) {
        this.lockInfo = lockInfo;
        listener.onLockInfo(lockInfo);
    }

    public abstract void onSettingsApplied(String configId);

    /**
     * Holds the operation weakly; once the operation has been collected, no result is reported.
     */
    static final class TimeoutTask implements Runnable {

        private final WeakReference<LockSettingsOperation> ref;

        protected TimeoutTask(LockSettingsOperation lockSettingOperation) {
            ref = new WeakReference<>(lockSettingOperation);
        }

        @Override
        public final void run() {
            LockSettingsOperation operation = ref.get();
            if (operation != null) {
                operation.onSettingsResult((short) 1, LockError.TIMED_OUT);
            }
        }
    }

    /**
     * A result of 0 reports onEvent with 0; anything else passes error to onError.
     */
    public final void onSettingsResult(short result, LockError error) {
        clearHandler();

        if (result == 0) {
            Logger.info("%s Settings lock operation succeeded.", this);
            listener.onEvent((short) 0);
        } else {
            Logger.warn("%s Settings lock operation failed.", this);
            listener.onError(error);
        }
    }

    /**
     * Sets the type and listener without arming any timeout. A later start replaces the listener.
     */
    public void init(int settingsType, LockListener listener) {
        this.settingsType = settingsType;
        this.listener = listener;
    }
}
