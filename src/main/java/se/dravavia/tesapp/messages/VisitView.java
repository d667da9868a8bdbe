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
 * A LoadableView with many state methods, each called without arguments.
 */
public interface VisitView extends LoadableView {
    void showVisitStart();

    void showVisitStop();

    void showVisitPause();

    void showVisitResume();

    void showVisitCancel();

    void showVisitNotes();

    void showVisitTasks();

    void showVisitPersons();

    void showVisitActions();

    void showVisitAlarms();

    void showVisitSummary();

    void showVisitLog();

    void showVisitHistory();

    void showVisitMap();

    void showVisitSignature();

    void showVisitId(int visitId);

    /**
     * Takes a RealmResults<Person>, like PersonListView, plus a readOnly flag and the selected persons.
     */
    void showVisitPersonLists(RealmResults<Person> all, boolean readOnly, List<Person> selected);

    void showVisitFlag(String title, boolean finished);

    void showVisitDate(Date date);

    /**
     * Planned start and end arrive as Strings here, while showVisitTimeRange takes two Dates.
     */
    void showVisitDateRange(Date date, String plannedStart, String plannedEnd);

    void showVisitTimeRange(Date start, Date end);

    void showVisitNotesList(List<Note> notes);

    void showVisitActionsList(List<Action> actions, boolean active);

    void showVisitAction(Action action);

    /**
     * Dialog listeners come from the fragments package, so this interface depends on those dialog
     * types.
     */
    void showVisitActionDetail(Action action, EditActionDialog.EditActionListener listener, boolean state, boolean additional);

    void showVisitActionResult(Action action, EditTimeDialog.ValueListener listener);

    /**
     * The note sender is handed in by the caller rather than created by the view.
     */
    void showVisitPanel(AddNoteDialog.NoteSender noteSender);

    void setVisitEnabled(boolean active);

    void showVisitMessage(String message);

    void showVisitDateOnly(Date date);

    void clearVisit();

    void showVisitNamedFlag(String title, boolean finished);

    void hideVisit();

    void showVisitTitle(String title);

    void finishVisit();

    void showVisitError(String message);

    void refreshVisit();

    void showVisitLoading();

    void showVisitEmpty();

    void showVisitContent();

    void showVisitSaved();

    void showVisitLocked();

    void showVisitUnlocked();

    void showVisitReady();

    void showVisitDone();

    void showVisitCancelled();

    void showVisitRetry();

    void showVisitReset();

    void showVisitShare();

    void showVisitExport();

    void showVisitImport();

    void showVisitPrint();

    void showVisitEmail();

    void showVisitDismiss();
}
