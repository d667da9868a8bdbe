/*
 * CameraView for a person's info screen. It shows the address with zip code, a RelativeItem list,
 * a PersonInfoBinder box, the alarm code and SSN, and buttons for NFC registration, lock settings
 * and the camera.
 */
package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.views.personinfo.PersonInfoBinder;
import se.dravavia.tesapp.views.personinfo.RelativeItem;

public interface PersonInfoView extends CameraView {
    void showAddress(String address, String zipCode);

    void showRelatives(List<RelativeItem> relatives);

    void showInfoBox(PersonInfoBinder binder);

    void showAlarmCode(String alarmCode);

    void showRegisterNfcButton();

    void showSsn(String ssn);

    void showLockSettingsButton();

    void showCameraButton();
}
