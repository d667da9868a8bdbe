/*
 * LoadableView for a visit screen. It shows names, times, notes, co-worker and next-visit details,
 * Action lists with their edit dialogs and a grouping of persons. Many show and hide calls cover
 * its buttons, the lock search, the start, stop and undo controls and status messages.
 */
package se.dravavia.tesapp.messages;

import io.realm.RealmResults;

import java.util.Date;
import java.util.List;

import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.Note;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.fragments.relay.AddNoteDialog;
import se.dravavia.tesapp.fragments.persons.EditActionDialog;
import se.dravavia.tesapp.fragments.persons.EditTimeDialog;

/**
 * A LoadableView with many state methods.
 */
public interface VisitView extends LoadableView {
    void showNotesButton();

    void hideAddNoteButton();

    void hideRecordRelayButton();

    void hideVisitName();

    void showAddNoteButton();

    void showActionsReadOnly();

    void disableActionEditing();

    void hideActionDoneIcons();

    void showAllDoneIcons();

    void showFindingLock();

    void dismissFindingLock();

    void showEditVisitButton();

    void showLockMissing();

    void showMissingPhoneNumber();

    void hideEditVisitButton();

    /**
     * The message is an int, not a String, unlike showDescription, which takes the text itself.
     */
    void showConfirmDialog(int message);

    /**
     * Takes a RealmResults<Person>, like PersonListView, plus a readOnly flag and the selected persons.
     */
    void showGroupedPersons(RealmResults<Person> all, boolean readOnly, List<Person> selected);

    void showCoWorker(String personnel, boolean mainVisit);

    void showStopTime(Date date);

    /**
     * Takes the next visit's Date together with its personnel and its visit name as strings.
     */
    void showNextVisit(Date date, String personnel, String visitName);

    void showTimeRange(Date start, Date end);

    void showNotesDialog(List<Note> notes);

    /**
     * Same signature as DetailView.showActions, as are removeAction, showEditActionDialog,
     * showEditTimeDialog, showStartTime, showStopTime, showExceptionReason and refreshActions.
     */
    void showActions(List<Action> actions, boolean showHeaders);

    void removeAction(Action action);

    void showEditActionDialog(Action action, EditActionDialog.EditActionListener listener, boolean showUpdate, boolean showSave);

    void showEditTimeDialog(Action action, EditTimeDialog.ValueListener listener);

    /**
     * Takes AddNoteDialog.NoteSender from the relay fragments package, not from the persons
     * package that holds the other dialog listeners.
     */
    void showAddNoteDialog(AddNoteDialog.NoteSender noteSender);

    void setPlannedColor(boolean planned);

    void showDescription(String message);

    void showStartTime(Date date);

    void showAddActionButton();

    /**
     * Unlike DetailView.showVisitName, this also takes an editable flag; showCannotRename is the
     * separate notice.
     */
    void showVisitName(String name, boolean editable);

    void showCannotRename();

    void showExceptionReason(String reason);

    void hideButtonBar();

    void showVisitNote(String note);

    void showStopButton();

    void showStartButton();

    void hideDeviationsButton();

    void showDeviationsButton();

    void showUndoButton();

    void showOngoing();

    void showVisitStarted();

    void showExceptionChoice();

    void closeScreen();

    void showVisitEnded();

    void showMustChoosePerson();

    void showWrongTag();

    void showRelayButton();

    void showRecordRelayButton();

    void hideAddActionButton();

    void showNoActionsSelected();

    void hideRelayButton();

    void refreshActions();
}
