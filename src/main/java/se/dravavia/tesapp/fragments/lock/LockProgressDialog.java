package se.dravavia.tesapp.fragments.lock;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.base.BaseActivity;

/**
 * Dialog box to show that a lock connection is being attempted.
 */

public final class LockProgressDialog {

    private CancelListener listener;
    /**
     * Owning activity.
     */
    private final BaseActivity activity;

    /**
     * Progress dialog shown while connecting to the lock.
     */
    public ProgressDialog dialog;

    /**
     * Used to detect whether an operation has been cancelled or not.
     */
    public interface CancelListener {
        /**
         * Called when the operation has been cancelled.
         */
        void onCancelled();
    }

    /**
     * Creates the dialog.
     *
     * @param activity Activity used for dialog creation.
     * @param listener Initial cancel listener.
     */
    public LockProgressDialog(BaseActivity activity, CancelListener listener) {
        this.listener = listener;
        this.activity = activity;
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.connecting_lock));
        // Back presses and outside taps do not close the dialog; only the Cancel button does.
        dialog.setCancelable(false);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel),
                (dialog, which) -> onCancelClick(dialog, which));
        dialog.show();
        // The window exists only after show(). The screen stays on while the lock connection is
        // attempted.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Called when the cancel button is pressed.
     *
     * @param dialogInterface Parent dialog.
     * @param which Dialog button.
     */
    private void onCancelClick(DialogInterface dialogInterface, int which) {
        // The dialog is closed before the listener is notified. The listener is called even when
        // dismiss() skips the close.
        dismiss();
        listener.onCancelled();
    }

    /**
     * Set message in progressbar dialog
     *
     * @param message Message to show.
     */
    public void updateMessage(String message) {
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    /**
     * Dismiss the dialog.
     */
    public void dismiss() {
        // Nothing is done once the activity is destroyed, and the dialog field then stays set.
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
            dialog.cancel();
            // With the dialog cleared, later dismiss() and updateMessage() calls do nothing.
            dialog = null;
        }
    }
}
