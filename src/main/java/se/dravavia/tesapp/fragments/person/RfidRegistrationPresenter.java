/*
 * Handles one RFID registration: loadPerson fetches the person, onTagScanned remembers the tag and
 * decides which message and buttons the view shows, and the register methods store and send that
 * tag. loadPerson and onTagScanned must both run before a register method, since those read person
 * and rfidTag.
 */
package se.dravavia.tesapp.fragments.person;

import android.text.TextUtils;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.callbacks.LoginPresenter;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.LoginView;
import se.dravavia.tesapp.tesrest.model.actiondata.registerrfid.RegisterRfidSentData;
import se.dravavia.tesapp.util.RfidUtils;

/**
 * Updating RFID tag
 */
public final class RfidRegistrationPresenter implements LoginPresenter {

    private LoginView view;
    private final DataManager dataManager;
    private final RemoteActionSender rfidService;
    private Person person;
    /**
     * Last scanned tag; each new scan replaces it.
     */
    private String rfidTag;

    public RfidRegistrationPresenter(DataManager dataManager, RemoteActionSender rfidService) {
        this.dataManager = dataManager;
        this.rfidService = rfidService;
    }

    @Override
    public void start() {
        view = null;
    }

    @Override
    public void stop() {

    }

    @Override
    public void detachView2() {

    }

    @Override
    public void attachView(BaseView baseView) {
        view = (LoginView) baseView;
    }

    @Override
    public void onTagScanned(String rfid) {
        rfidTag = rfid;

        // A tag already on this person only shows a notice and removes the buttons.
        if (RfidUtils.matchesRfid(person, rfid)) {
            view.showTagAlreadyRegistered(rfid);
            view.hideButtons();
        } else {
            // Id of another person holding this tag, if any; the fragment shows a warning when it
            // is non-empty.
            String registeredPerson = dataManager.isRFIDToSomeOneElse(person.getID(), rfid);
            view.showScannedTag(rfid, person.getRFID(), person.getRFIDSecond(), registeredPerson);
            view.showRegisterButton();

            // Secondary registration is offered only when a primary tag exists.
            if (!TextUtils.isEmpty(person.getRFID())) {
                view.showSecondaryRegisterButton();
            }
        }
    }

    @Override
    public void loadPerson(String personId) {
        person = dataManager.getPerson(personId);
    }

    @Override
    public void registerPrimaryTag() {
        // The tag is removed for this person id before being set, then the change is sent remotely
        // and the view told.
        dataManager.removeRFIDTag(person.getID(), rfidTag);
        dataManager.setRFIDTag(person, rfidTag);
        rfidService.registerRfid(person.getID(), rfidTag, RegisterRfidSentData.RfidTagType.PRIMARY);
        view.showRegistrationSent();
    }

    @Override
    public void registerSecondaryTag() {
        dataManager.removeRFIDTag(person.getID(), rfidTag);
        // Same sequence as registerPrimaryTag, but the tag is stored and sent as SECONDARY.
        dataManager.setSecondaryRFIDTag(person, rfidTag);
        rfidService.registerRfid(person.getID(), rfidTag, RegisterRfidSentData.RfidTagType.SECONDARY);
        view.showRegistrationSent();
    }
}
