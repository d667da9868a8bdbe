/*
 * View behind LoginPresenter that shows a scanned tag with both RFID values and any other owner,
 * plus states of the registration buttons.
 */
package se.dravavia.tesapp.messages;

public interface LoginView extends BaseView {
    void showScannedTag(String tag, String rfid,
                         String rfidSecond, String otherOwner);

    void showRegisterButton();

    void showRegistrationSent();

    void showTagAlreadyRegistered(String tag);

    void hideButtons();

    void showSecondaryRegisterButton();
}
