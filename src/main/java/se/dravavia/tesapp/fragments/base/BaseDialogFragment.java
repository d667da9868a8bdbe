package se.dravavia.tesapp.fragments.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.AnalyticsTracker;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.base.BeaconAlarmActivity;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;
import se.dravavia.tesapp.views.dialogs2.Toaster;

/**
 * Base class for dialog fragments.
 *
 * It fetches the components it needs from the application component.
 */
public abstract class BaseDialogFragment<T extends FragmentsContract> extends DialogFragment {

    // Contract implemented by the hosting activity
    public T view;

    protected SessionUserPrefs loginManager;

    protected Toaster toaster;

    protected AccessControl roleRepository;

    //Analytics handling
    protected AnalyticsTracker analytics;

    /**
     * The cast is checked against FragmentsContract, the erased bound of T. A host that does not
     * implement it fails here with a readable message.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            view = (T) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Fragments Contract");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Must run before view is cleared, because hideKeyboard calls view.hideKeyboard().
        hideKeyboard();
        view = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // roleRepository is not fetched here; only DialogFragmentInjector.injectRoleRepository
        // assigns it.
        loginManager = TESApp.getComponent().getLoginState();
        toaster = TESApp.getComponent().getViewFactory();
        analytics = TESApp.getComponent().getAppContainer();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // dialog is only set in onCreateDialog. When shown as a dialog, setupDialog has already
        // placed the content, so the default view is returned. When embedded, the content view is
        // built here instead.
        final boolean isDialog = dialog != null;
        if (!isDialog) {
            return createContentView(inflater, container, savedInstanceState);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected MasterDialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setupDialog runs after the dialog exists because it adds content to it. cancelable is
        // read after setup, so a value set there takes effect.
        dialog = new MasterDialog(getActivity());
        setupDialog(savedInstanceState);
        setCancelable(dialog.cancelable);

        return dialog.configureDialog();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Forwards cancellation to the MasterDialog, if one was created.
        if (this.dialog != null) {
            this.dialog.cancel();
        }
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        // The framework's dismiss handling runs first. The dialog's own listener is optional.
        if (this.dialog != null && this.dialog.dismissListener != null) {
            this.dialog.dismissListener.onDismiss(dialog);
        }
    }

    protected void setupDialog(Bundle savedInstanceState) {
        // There is no container because the view goes into the dialog. onViewCreated is called
        // here because the framework does not create this view.
        final View view = createContentView(LayoutInflater.from(getActivity()), null, savedInstanceState);
        dialog.addContentView(view);

        onViewCreated(view, savedInstanceState);
    }

    /**
     * Subclasses override this to supply the content. The default returns the framework's view.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (shouldTrackScreen()) {
            analytics.setScreenName(getScreenName());
        }

        // Only a BeaconAlarmActivity host is affected. Its lockSearchHidden takes the value of
        // shouldHideToolbar(), and the menu is invalidated so it is rebuilt with that value.
        if (hasToolbar()) {
            if (shouldHideToolbar()) {
                if (getActivity() instanceof BeaconAlarmActivity) {
                    BeaconAlarmActivity activity = (BeaconAlarmActivity) getActivity();
                    activity.lockSearchHidden = true;
                    activity.invalidateOptionsMenu();
                }
            } else {
                if (getActivity() instanceof BeaconAlarmActivity) {
                    BeaconAlarmActivity activity = (BeaconAlarmActivity) getActivity();
                    activity.lockSearchHidden = false;
                    activity.invalidateOptionsMenu();
                }
            }
        }
    }

    /**
     * Called when detaching from the activity.
     */
    public void hideKeyboard() {
        // Requires view to still be set; onDetach calls this before clearing it.
        view.hideKeyboard();
    }

    public void onViewReady() {
    }

    /**
     * The Toaster style used does not follow these method names (showErrorMessage uses showInfo,
     * showHint uses showWarning), so choose a method by its body.
     */
    public final void showMessage(int message) {
        toaster.showSuccess(message);
    }

    public final void showErrorMessage(int message) {
        toaster.showInfo(message);
    }

    public final void showColoredMessage(String message) {
        toaster.show(message, R.drawable.rounded_corner_blue_bg, R.color.black);
    }

    public final void showInfoMessage(String message) {
        toaster.showError(message);
    }

    public final void showWarning(int message) {
        toaster.showError(message);
    }

    public final void showHint(int message) {
        toaster.showWarning(message);
    }

    /**
     * Red error toast; the same as showWarning, under the name the screens call.
     */
    public final void showError(int message) {
        toaster.showError(message);
    }

    /**
     * Green success toast; the same as showMessage, under the name the screens call.
     */
    public final void showSuccess(int message) {
        toaster.showSuccess(message);
    }

    public abstract String getScreenName();

    /**
     * Return false to disable screen tracking.
     * The default behaviour is true.
     */
    protected boolean shouldTrackScreen() {
        return true;
    }

    /**
     * Whether onResume() updates the toolbar state of a hosting
     * BeaconAlarmActivity.
     * Returns true by default.
     */
    protected boolean hasToolbar() {
        return true;
    }

    /**
     * Used when hasToolbar returns true; the result is passed
     * on to the hosting BeaconAlarmActivity.
     * Returns false by default.
     */
    protected boolean shouldHideToolbar() {
        return false;
    }
}
