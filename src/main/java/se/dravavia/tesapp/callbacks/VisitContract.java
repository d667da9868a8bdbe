package se.dravavia.tesapp.callbacks;

import java.util.Date;

import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.messages.DetailView;

/**
 * Presenter of the edit screen of a finished visit (VisitEditFragment). loadVisit must come
 * first.
 */
public interface VisitContract extends PersonListPresenter<DetailView> {
    void loadVisit(String visitId);

    /**
     * Opens the visit name dialog.
     */
    void editName();

    void navigateToServiceSelectionForVisit();

    /**
     * Opens the dialog for the visit's start and stop times.
     */
    void editVisitTime();

    void setVisitTime(Date startTime, Date stopTime);

    void chooseMissedException();

    void chooseCanceledException();

    /**
     * Opens the editor of a tapped action; count is the number of actions listed.
     */
    void showActionPicker(Action action, int count);

    void saveVisit();

    /**
     * Asks for the password and approves the visit.
     */
    void requestApproval();

    /**
     * Called when the screen is left: restore true puts back the visit as it was before editing,
     * false drops the backup.
     */
    void applyBackup(boolean restore);
}
