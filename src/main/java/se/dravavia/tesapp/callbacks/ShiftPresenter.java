package se.dravavia.tesapp.callbacks;

import java.util.Date;

import se.dravavia.tesapp.data.models.LssShift;
import se.dravavia.tesapp.messages.LssShiftView;

/**
 * saveShift takes the shift with a name, an address, two Dates and a started flag. The second Date
 * is named signature.
 */
public interface ShiftPresenter extends PersonListPresenter<LssShiftView> {
    void setShiftName(String name);

    void setShiftNameAndFlag(String name, boolean add);

    void setShift(LssShift shift);

    void saveShift(LssShift shift, String name, String address, Date date,
                   Date signature, boolean started);

    void setShiftActive(LssShift shift, boolean active);

    void loadShift();

    void showShift();

    void hideShift();

    void refreshShift();
}
