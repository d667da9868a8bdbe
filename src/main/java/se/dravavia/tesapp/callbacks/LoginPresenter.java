/*
 * Presenter for LoginView that is fed a scanned RFID or a person id and registers primary or
 * secondary tags.
 */
package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.LoginView;

public interface LoginPresenter extends BasePresenter<LoginView> {
    void onTagScanned(String rfid);

    void loadPerson(String personId);

    void registerPrimaryTag();

    void registerSecondaryTag();
}
