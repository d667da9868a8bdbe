/*
 * Runs a lock or unlock operation on a lock device through LockManager while showing a
 * LockProgressDialog, and turns the manager's callbacks into dialog updates, vibration, error
 * dialogs and a success callback. lock and unlock follow the same steps: reset the shared flags,
 * remember the device and LockInfo, build the dialog with a ConfirmListener and a LockHandler or
 * UnlockHandler, then either fail at once with TBDN_MISSING or call openLock. The two handlers
 * differ only in the vibration and message resources they give LockCallbackBase. The static
 * lockAborted and doorOpen flags link the dialog's cancel button to every handler: cancelling
 * makes later errors silent, and a door-open state turns cancel into a software upgrade.
 */
package se.dravavia.tesapp.activities.errors;

import android.app.Dialog;
import android.view.View;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.fragments.lock.LockProgressDialog;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockError;
import se.dravavia.tesapp.managers.lock.LockListener;
import se.dravavia.tesapp.managers.lock.LockManager;
import se.dravavia.tesapp.managers.lockadapter.AceEvent;
import se.dravavia.tesapp.util.DialogHelper;
import se.dravavia.tesapp.util.VibratorHelper;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

/**
 * Helper class to ease arrangement of locking and unlocking actions.
 */
public final class LockAssistant {
    // Be notified if user abort or unlock failed
    static boolean lockAborted;
    /**
     * Set by onDisconnected and read by ConfirmListener; being static, it is shared by all
     * LockAssistant instances and reset at the start of each operation.
     */
    static boolean doorOpen;
    LockManager lockManager;
    /**
     * Device of the current operation; ConfirmListener does nothing while it is null.
     */
    LockDevice device;
    private BaseActivity activity;
    LockInfo lockInfo;
    private LockProgressDialog progressDialog;

    public LockAssistant(BaseActivity activity, LockManager lockManager) {
        this.activity = activity;
        this.lockManager = lockManager;
    }

    /**
     * Creates and manages a lock progress dialog while trying to unlock.
     */
    public final void unlock(Person person, LockDevice device, final LockInfo lockParams, final Runnable onSuccess) {
        this.device = device;
        lockAborted = false;
        doorOpen = false;
        lockInfo = lockParams; // Needed for swUpgrade.
        progressDialog = new LockProgressDialog(activity, new ConfirmListener());
        LockListener handler = new UnlockHandler(activity, onSuccess, progressDialog);
        // A null TBDN is reported through the handler's onError, so the dialog is dismissed and
        // the error shown without calling the lock manager.
        if (lockParams.getTBDN() == null) {
            handler.onError(LockError.TBDN_MISSING);
            return;
        }
        lockManager.openLock(person, device, LockManager.OperationType.UNLOCK, handler, lockParams);
    }

    /**
     * Creates and manages a lock progress dialog while trying to lock.
     */
    public final void lock(Person person, LockDevice device, final LockInfo lockParams, final Runnable onSuccess) {
        this.device = device;
        lockAborted = false;
        doorOpen = false;
        lockInfo = lockParams; // Needed for swUpgrade.
        progressDialog = new LockProgressDialog(activity, new ConfirmListener());
        LockListener handler = new LockHandler(activity, onSuccess, progressDialog);
        // Same TBDN check as unlock, reported with the lock handler's messages.
        if (lockParams.getTBDN() == null) {
            handler.onError(LockError.TBDN_MISSING);
            return;
        }
        lockManager.openLock(person, device, LockManager.OperationType.LOCK, handler, lockParams);
    }

    /**
     * Dialog listener for the confirm action.
     */
    final class ConfirmListener implements LockProgressDialog.CancelListener {

        /**
         * This part is responsible for handling the cancel action from the operation.
         * When the door is open and a software upgrade is needed, the upgrade is started instead.
         */
        @Override
        public final void onCancelled() {
            // A cancel that arrives before any operation has set a device is ignored.
            if (device != null) {
                // The flag is cleared before the upgrade starts, so a later cancel press takes the
                // abort branch instead.
                if (doorOpen) {
                    doorOpen = false;
                    if (lockInfo != null) {
                        lockManager.selectHandler(device).startSoftwareUpgrade();
                    }
                } else {
                    // With this flag set, any later onError returns without showing a message.
                    lockAborted = true;
                    lockManager.reset(device, false);
                }
            }
        }
    }

    /**
     * Handle different states when runs a operation.
     */
    abstract static class LockCallbackBase implements LockListener {
        protected final BaseActivity activity;
        private final Runnable onSuccess;
        private final LockProgressDialog dialogFragment;
        /**
         * True after onTimeout has played feedback; the next onEvent then skips one vibration and
         * clears the flag.
         */
        private boolean doorOpenHandled;

        public LockCallbackBase(BaseActivity activity, Runnable onSuccess, LockProgressDialog dialogFragment) {
            this.activity = activity;
            this.onSuccess = onSuccess;
            this.dialogFragment = dialogFragment;
        }

        @Override
        public final void onError(final LockError error) {
            if (!lockAborted) {
                activity.runOnUiThread(() -> {
                    try {
                        dialogFragment.dismiss();

                        // Key and timeout errors use the operation-specific messages from the
                        // subclass; battery, security, door and hardware errors open an alert
                        // dialog; any unlisted error falls back to the unknown-error message.
                        switch (error) {
                            case EXPIRED_KEYS:
                                activity.showError(expiredTbdnMessage());
                                break;
                            case INVALID_KEYS:
                                activity.showError(invalidTbdnMessage());
                                break;
                            case TIMED_OUT:
                                activity.showError(timeoutMessage());
                                break;
                            case BATTERY_DEAD:
                                DialogHelper.showAlertDialog(activity, R.string.item_battery_warning, R.string.battery_dead_failed, null);
                                break;
                            case SECURE_LOCK_FAILED:
                                DialogHelper.showAlertDialog(activity, R.string.warning, R.string.security_door_notification, null);
                                break;
                            case DOOR_OPEN_ERROR:
                                DialogHelper.showAlertDialog(activity, R.string.warning, R.string.door_open_notification, null);
                                break;
                            case HARDWARE_ERROR:
                                DialogHelper.showAlertDialog(activity, R.string.warning, R.string.hardware_error, null);
                                break;
                            case TBDN_MISSING:
                                activity.showError(R.string.tbdn_missing);
                                break;
                            default:
                                activity.showError(unknownErrorMessage());
                        }

                    } catch (IllegalArgumentException e) {
                        // Ignored
                    }
                });
            }
        }

        @Override
        public final void onLocked() {

        }

        @Override
        public final void onUnlocked() {

        }

        @Override
        public final void onEvent(final short eventType) {
            // Feedback plays on the result event unless onTimeout already played it; resetting the
            // flag means only one event is skipped.
            if (!doorOpenHandled) {
                playFeedback();
            } else {
                doorOpenHandled = false;
            }

            activity.runOnUiThread(() -> {
                try {
                    dialogFragment.dismiss();

                    activity.showInfo(successMessage());

                    int resourceId;
                    // Event types 1, 2 and 3 open a battery warning, and onSuccess then runs only
                    // when its OK button is pressed; any other type runs onSuccess right away. For
                    // example, eventType 2 shows battery_critical and the success callback waits
                    // for OK.
                    switch (eventType) {
                        case 1:
                            resourceId = R.string.battery_low_level;
                            break;
                        case 2:
                            resourceId = R.string.battery_critical;
                            break;
                        case 3:
                            resourceId = R.string.battery_dead_failed;
                            break;
                        default:
                            resourceId = -1;
                    }
                    if (resourceId != -1) {
                        new MasterDialog(activity)
                                .setTitle(R.string.item_battery_warning)
                                .setMessage(resourceId)
                                .setPrimaryButton(R.string.ok, view -> onBatteryWarningOk(view), true)
                                .show2();
                    } else {
                        onSuccess.run();
                    }
                } catch (IllegalArgumentException e) {
                    // Ignored
                }
            });
        }

        /**
         * These hooks supply the vibration and string resources that differ between locking and
         * unlocking.
         */
        protected abstract void playFeedback();

        protected abstract int unknownErrorMessage();

        protected abstract int timeoutMessage();

        protected abstract int invalidTbdnMessage();

        protected abstract int expiredTbdnMessage();

        protected abstract int successMessage();

        protected abstract int inProgressMessage();

        private void onBatteryWarningOk(View v) {
            onSuccess.run();
        }

        @Override
        public final void onConnected() {
            activity.runOnUiThread(() -> {
                // The dialog field may be null, so hiding the negative button is guarded; it stays
                // hidden while the operation runs.
                if (dialogFragment.dialog != null) {
                    dialogFragment.dialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                }
                dialogFragment.updateMessage(activity.getString(inProgressMessage()));
            });
        }

        @Override
        public final void onTimeout() {
            playFeedback();
            doorOpenHandled = true;
            // Also marks doorOpenHandled, so the vibration just played is not repeated by the next
            // onEvent.
            activity.runOnUiThread(() -> dialogFragment.updateMessage(activity.getString(R.string.door_open)));

        }

        @Override
        public final void onDisconnected() {
            // Sets the shared doorOpen flag and shows the negative button again, so pressing it
            // starts a software upgrade through ConfirmListener instead of aborting.
            doorOpen = true;
            activity.runOnUiThread(() -> {
                if (dialogFragment.dialog != null) {
                    dialogFragment.dialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                }
                dialogFragment.updateMessage(activity.getString(R.string.door_open_sw_upgrade_needed));
            });
        }

        @Override
        public final void onLockInfo(final LockInfo lockInfo) {

        }

        @Override
        public final void onMessage(final AceEvent aceEvent) {

        }
    }

    /**
     * Handle different states when runs a lock operation.
     */
    static final class LockHandler extends LockCallbackBase {

        public LockHandler(BaseActivity activity, Runnable onSuccess, LockProgressDialog dialogFragment) {
            super(activity, onSuccess, dialogFragment);
        }

        @Override
        protected final void playFeedback() {
            // Lock variant: a long pulse vibration pattern and lock-specific messages.
            VibratorHelper.vibratePattern(activity, VibratorHelper.PULSE_LONG);
        }

        @Override
        protected final int unknownErrorMessage() {
            return R.string.lock_failed_unknown;
        }

        @Override
        protected final int timeoutMessage() {
            return R.string.lock_failed_timed_out;
        }

        @Override
        protected final int invalidTbdnMessage() {
            return R.string.lock_tbdn_invalid;
        }

        @Override
        protected final int expiredTbdnMessage() {
            return R.string.lock_tbdn_expired;
        }

        @Override
        protected final int successMessage() {
            return R.string.locked;
        }

        @Override
        protected final int inProgressMessage() {
            return R.string.locking;
        }
    }

    /**
     * Handle different states when runs a unlock operation.
     */
    static final class UnlockHandler extends LockCallbackBase {

        public UnlockHandler(BaseActivity activity, Runnable onSuccess, LockProgressDialog dialogFragment) {
            super(activity, onSuccess, dialogFragment);
        }

        @Override
        protected final void playFeedback() {
            // Unlock variant: a single 600 ms vibration and unlock-specific messages.
            VibratorHelper.vibrateFor(activity, 600L);
        }

        @Override
        protected final int unknownErrorMessage() {
            return R.string.unlock_failed_unknown;
        }

        @Override
        protected final int timeoutMessage() {
            return R.string.unlock_failed_timed_out;
        }

        @Override
        protected final int invalidTbdnMessage() {
            return R.string.unlock_tbdn_invalid;
        }

        @Override
        protected final int expiredTbdnMessage() {
            return R.string.unlock_tbdn_expired;
        }

        @Override
        protected final int successMessage() {
            return R.string.unlocked;
        }

        @Override
        protected final int inProgressMessage() {
            return R.string.unlocking;
        }
    }
}
