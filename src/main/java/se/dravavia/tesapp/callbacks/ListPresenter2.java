package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.PersonInfoView;
import se.dravavia.tesapp.views.personinfo.RelativeItem;

/**
 * Presenter of the person info screen (PersonInfoFragment): loads the person and handles the
 * call, map, info and lock/RFID actions offered there.
 */
public interface ListPresenter2 extends CameraPresenter<PersonInfoView> {
    void loadPerson(String personId);

    void callRelative(RelativeItem relative);

    void callPerson();

    void showImportantInfo();

    void showRoadDescription();

    void openLockSettings();

    void openRfidRegistration();

    void showAddressOnMap();
}
