/*
 * Builds a dialog for one action that offers edit, exception, restore or remove buttons depending
 * on the action's state and two caller flags, and reports each choice to an EditActionListener.
 * The constructor inflates the content and shows a direct-action hint for auto-journal actions. It
 * then picks the button set through setupButtons: actions with no exception id take the edit path,
 * and those with one take the restore path. Save and restore dismiss the dialog after notifying
 * the listener, while remove and exception leave dismissal to the listener.
 */
package se.dravavia.tesapp.fragments.persons;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.AnalyticsTracker;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.util.DialogHelper;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

/**
 * Code view of a dialog for editing an action
 */
public final class EditActionDialog extends MasterDialog {
    private View contentView;
    private BaseActivity activity;

    private final Action action;
    private final TextView directActionView;

    public interface EditActionListener {
        void onActionUpdated(Action action);
        void onExceptionHandled(Action action);
        void onRestoreRequested(Action action);
        void onSaveRequested(Action action);
    }
    private EditActionListener listener;

    public EditActionDialog(BaseActivity activity, Action action,
                            EditActionDialog.EditActionListener listener,
                            boolean showUpdate, boolean showSave) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.action = action;

        contentView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_edit_action, contentContainer, false);
        directActionView = (TextView) contentView.findViewById(R.id.direct_action);

        // Only auto-journal actions make the direct-action label visible and tappable, and a tap
        // opens an explanatory alert.
        if(action.isAutoJournal()) {
            directActionView.setVisibility(View.VISIBLE);
            directActionView.setOnClickListener(view -> onDirectActionClicked(activity,view));
        }

        // The content stays visible only when it has something to show. With no exception id it is
        // kept for auto-journal actions only; with an exception id it is always hidden, and the
        // restore path is taken, where showSave has no effect.
        if (TextUtils.isEmpty(action.getExceptionID())) {
            if (!action.isAutoJournal()) {
                contentView.setVisibility(View.GONE);
            }

            setupButtons(R.string.action_edit, action, showUpdate, showSave);
        } else {
            contentView.setVisibility(View.GONE);
            setupButtons(R.string.action_restore, action, showUpdate, true);
        }

        setTitle(action.getName());
        setCancelButton(R.string.cancel);

        addContentView(contentView);
    }

    /**
     * titleResource also selects the mode: R.string.action_edit builds the edit buttons,
     * R.string.action_restore builds the restore buttons, and any other id adds only the optional
     * remove button.
     */
    private void setupButtons(int titleResource, final Action action, boolean showUpdate, boolean showSave) {
        if (showUpdate) {
            addUpdateButton(action);
        }

        switch (titleResource) {
            case R.string.action_edit:
                setupExceptionButton(action);
                if (showSave) {
                    setPrimaryButton(R.string.action_edit, view -> {
                        AnalyticsTracker analyticsTracker = TESApp.getAnalytics();
                        // The label splits planned from unplanned actions in the analytics event,
                        // and the "&ev" hit parameter sets the event value to 1.
                        String view_type = action.isPlanned() ? "Planned" : "Unplanned";
                        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                                .setCategory("Visit")
                                .setAction("Edit Action")
                                .setLabel(view_type);
                        eventBuilder.set("&ev", Long.toString(1L));
                        analyticsTracker.tracker.send(eventBuilder.build());
                        // The analytics hit goes out before the listener is told, and the dialog
                        // closes only after the listener returns.
                        listener.onSaveRequested(action);
                        dialog.dismiss();
                    }, true);
                }
                break;
            case R.string.action_restore:
                // Restore shows no exception button, so only restore and cancel remain.
                hideSecondaryButton();
                setPrimaryButton(R.string.action_restore, v -> {
                    listener.onRestoreRequested(action);
                    dialog.dismiss();
                }, true);
                break;
        }
    }

    /**
     * Adds the remove button only for unplanned actions. It shows a deleted message naming the
     * action and reports through onActionUpdated, without dismissing the dialog here.
     */
    private void addUpdateButton(final Action action) {
        if(!action.isPlanned()) {
            setRemoveButton(v -> {
                activity.showDeletedMessage(action.getName());
                listener.onActionUpdated(action);
            });
        }
    }

    /**
     * On the edit path the exception id is always empty, so there the secondary button always
     * becomes the exception button.
     */
    private void setupExceptionButton(final Action action) {
        if (TextUtils.isEmpty(action.getExceptionID())) {
            setSecondaryButton(R.string.exception, v -> listener.onExceptionHandled(action));
        } else {
            hideSecondaryButton();
        }
    }

    /**
     * Shows a fixed title and description alert with a null listener.
     */
    private static void onDirectActionClicked(BaseActivity activity, View view) {
        DialogHelper.showAlertDialog(activity, R.string.direct_action_title, R.string.direct_action_desc, null);
    }

}
