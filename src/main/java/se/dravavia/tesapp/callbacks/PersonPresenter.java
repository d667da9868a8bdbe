package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.messages.LssStartView;

/**
 * Bound to LssStartView; the person can be given by RFID tag or as a Person.
 */
public interface PersonPresenter extends BasePresenter<LssStartView> {
    void onTagScanned(String rfid);

    void setPerson(Person person);

    void updateOngoingBanner();

    void openOngoingShift();

    void removeUnstartedShift();

    void refreshPersons();
}
