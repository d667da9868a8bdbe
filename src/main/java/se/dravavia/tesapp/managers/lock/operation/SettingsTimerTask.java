/*
 * TimerTask that forwards a fired timer to the operation's onTimeout, running on the Timer's own
 * thread.
 */
package se.dravavia.tesapp.managers.lock.operation;

import java.util.TimerTask;

public final class SettingsTimerTask extends TimerTask {

    final LockSettingsOperation operation;

    public SettingsTimerTask(LockSettingsOperation lockSettingsOperation) {
        super();
        operation = lockSettingsOperation;
    }

    @Override
    public final void run() {
        operation.onTimeout();
    }
}
