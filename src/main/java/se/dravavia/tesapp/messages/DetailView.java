/*
 * LoadableView for a visit screen. It shows a visit's name and start and stop times and its Action
 * list. It also opens dialogs for editing an action, its time, the visit time and signing, and
 * shows approval, exception and credential messages.
 */
package se.dravavia.tesapp.messages;

import java.util.Date;
import java.util.List;

import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.fragments.lssworkshift.ShiftSignDialog;
import se.dravavia.tesapp.fragments.persons.EditActionDialog;
import se.dravavia.tesapp.fragments.persons.EditTimeDialog;

public interface DetailView extends LoadableView {
    void showVisitName(String name);

    void showStopTime(Date date);

    void showActions(List<Action> actions, boolean showHeaders);

    void removeAction(Action action);

    /**
     * The listener is an EditActionDialog.EditActionListener, and showUpdate and showSave are
     * passed as separate boolean flags.
     */
    void showEditActionDialog(Action action,
                              EditActionDialog.EditActionListener listener,
                              boolean showUpdate, boolean showSave);

    void showEditTimeDialog(Action action, EditTimeDialog.ValueListener listener);

    void showVisitTimeDialog(Visit visit);

    /**
     * Takes the listener type declared by ShiftSignDialog; dismissSignDialog is the matching call
     * that closes the dialog.
     */
    void showSignDialog(ShiftSignDialog.SignListener signListener);

    void showExceptionReason(String reason);

    void showStartTime(Date date);

    void refreshActions();

    void dismissSignDialog();

    void showApprovingVisits();

    void showWrongCredentials();

    void showApproveButton();

    void showExceptionField();

    void showMissingPassword();
}
