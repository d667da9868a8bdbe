package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.messages.VisitView;

/**
 * Presenter of the visit screen (VisitFragment): starting and stopping the visit with lock or RFID
 * verification, exceptions, actions, persons, notes and relays. setVisitData must come first.
 */
public interface VisitCallbacks extends PersonListPresenter<VisitView> {
    void setVisitData(String visitId, boolean autoStartStop, String lockAddress, boolean startConfirmation);

    /**
     * Opens the visit name dialog.
     */
    void onStartVisitClicked();

    /**
     * Opens the service (action) selection.
     */
    void onDetailsClicked();

    /**
     * Opens the person selection of a grouped visit.
     */
    void onNavigateClicked();

    void onCallCoWorker();

    void onPersonClicked(Person person);

    /**
     * Asks for the visit exception (missed or cancelled).
     */
    void onAddPersonClicked();

    void onStopVisitRequested();

    /**
     * Starts the visit, unlocking the person's lock first when there is one.
     */
    void onUnlockClicked();

    void onMissedExceptionClicked();

    void onCanceledExceptionClicked();

    /**
     * The user confirmed the automatic start or stop.
     */
    void onVisitStartedAgain();

    /**
     * The user declined the automatic start or stop; lock verification is turned off.
     */
    void onDisableLock();

    void checkNotes();

    /**
     * A tag was scanned.
     */
    void onPhoneCheck(String rfid);

    /**
     * Opens the relay playback.
     */
    void subscribeToRelays();

    /**
     * Opens the relay recording.
     */
    void onRelayCheck();

    void onActionCount(Action action, int totalCount);

    void onShowNotes();

    void onAddNote();

    /**
     * Stops the lock search.
     */
    void onRefreshLocks();

    /**
     * Opens the edit screen of the finished visit.
     */
    void onBackupVisit();

    void onUndoOrDelete();
}
