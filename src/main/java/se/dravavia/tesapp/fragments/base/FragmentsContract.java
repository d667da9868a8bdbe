/*
 * Services that a hosting activity gives its fragments: dialogs, loading and progress indicators,
 * dismiss listeners, message view registration, keyboard hiding and the activity component.
 * BaseDialogFragment casts its activity to this type in onAttach.
 */
package se.dravavia.tesapp.fragments.base;

import android.content.DialogInterface;

import se.dravavia.tesapp.di.activity.ActivityComponent;

public interface FragmentsContract {

    void showDialog(int title, int message);

    void showLoading(int idResString, boolean canCancel, DialogInterface.OnCancelListener cancelListener);

    void setOnDismissListener(DialogInterface.OnDismissListener dismissListener);

    void addMessageView(MessageView messageView);
    void removeMessageView(MessageView messageView);

    void showProgress(int idResString);

    void hideKeyboard();

    /**
     * BaseMvpFragment gets the session component for injection from this.
     */
    ActivityComponent getActivityComponent();

    void hideLoading();
}
