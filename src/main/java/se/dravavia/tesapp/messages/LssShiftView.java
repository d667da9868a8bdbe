package se.dravavia.tesapp.messages;

import java.util.Date;
import java.util.List;

import se.dravavia.tesapp.data.models.LssShift;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.data.realm.LssWorkShift;

/**
 * View of one LSS work shift (LssWorkShiftFragment), driven by callbacks.ShiftPresenter. The
 * shift's name and inactive flag come through LoadableView.showName.
 */
public interface LssShiftView extends LoadableView {
    /**
     * Marks the shift as ongoing in the title bar.
     */
    void showOngoing();

    void hideOngoing();

    void showStartTime(Date date);

    void showStopTime(Date date);

    void disableStart();

    void disableStop();

    void enableStop();

    /**
     * Hides the start and stop controls once the shift has been stopped.
     */
    void hideStartStop();

    /**
     * Shows the finish button.
     */
    void showButtons();

    void hideButtons();

    void showAddButton();

    /**
     * Shows the sub-shifts of the work shift.
     */
    void showShifts(List<LssShift> shifts);

    /**
     * Redraws the sub-shifts of a finished work shift, which can no longer be edited.
     */
    void hideEditButtons();

    void showEditDialog(LssWorkShift workShift, LssShift shift, List<Parameter> types, boolean isNew);

    /**
     * The end of the shift has been sent.
     */
    void onShiftFinished();

    /**
     * The last sub-shift cannot be removed.
     */
    void notifyDeleteNotPossible();

    void notifyTimeStarted();

    void notifyTimeStopped();

    void notifyAlreadyStopped();

    /**
     * The scanned tag is not the shift person's.
     */
    void notifyWrongTag();

    void notifyOverlap();

    void notifyCannotStopBeforeStart();
}
