/*
 * Presenter for LssShiftView and a PersonListPresenter. It loads a work shift by id and edits,
 * saves and removes LssShift entries. Start, stop and finish calls change the shift's state, and a
 * scanned RFID also arrives here.
 */
package se.dravavia.tesapp.callbacks;

import java.util.Date;

import se.dravavia.tesapp.data.models.LssShift;
import se.dravavia.tesapp.messages.LssShiftView;

public interface ShiftPresenter extends PersonListPresenter<LssShiftView> {
    void onTagScanned(String rfid);

    void loadWorkShift(String workShiftId, boolean autoStartStop);

    void removeShift(LssShift shift);

    void saveShift(LssShift shift, String typeId, String type, Date from,
                   Date to, boolean isNew);

    void editShift(LssShift shift, boolean isNew);

    void startShift();

    void stopShift();

    void finishShift();

    void addShift();
}
