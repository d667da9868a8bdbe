/*
 * CameraView for an alarm-handling screen. It shows a person's name, id, address and schedule, the
 * alarm type and state, service groups and colleagues. It also covers forwarding controls and a
 * set of step screens (presence, accept, reason, action), each with its status and error messages.
 */
package se.dravavia.tesapp.messages;

import android.app.ProgressDialog;

import java.util.List;

import se.dravavia.tesapp.data.models.AlarmState;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.tesrest.model.generaldata.PatientScheduleDto;
import se.dravavia.tesapp.views.personinfo.ServiceGroup;

public interface ScheduleView extends CameraView {
    void showConfirmation(int resId);

    void showNameAndId(String name, String id);

    void showServiceSelection(List<ServiceGroup> services);

    /**
     * Takes an AlarmState model object rather than a plain flag.
     */
    void showAlarmState(AlarmState alarmState);

    void setForwarding(boolean forwarding);

    void showAddress(String address);

    /**
     * Takes PatientScheduleDto objects from the REST model package, not from the app's data
     * models.
     */
    void showPatientSchedule(List<PatientScheduleDto> list);

    /**
     * This and the send-back and float-list setters each take their own boolean, so every button
     * is shown or hidden on its own.
     */
    void setForwardButtonVisible(boolean visible);

    void enablePersonInfo();

    void showColleagues(List<ColleagueInfo> colleagueInfo);

    void setSendBackButtonVisible(boolean visible);

    void disablePersonInfo();

    void showAlarmType(String type);

    void setFloatListButtonVisible(boolean visible);

    void closeScreen();

    void showAlarmTakenBy(String name);

    void showMustChooseReason();

    /**
     * Keyed by a String alarm id, so the cancellation is tied to one alarm.
     */
    void cancelRevokeTimer(String alarmId);

    void showPresenceStep();

    void showPresenceScanned(String name);

    void showAcceptStep();

    void showReasonStep();

    void showActionStep();

    void showWrongTag();

    /**
     * Returns an android.app.ProgressDialog, which ties this interface to the Android framework.
     */
    ProgressDialog createProgressDialog();

    void showSendingRequest();

    void hideLoading();

    void showCallNotReceived();

    void showPresenceStarted();

    void showAlarmFinished();

    void showMedicalAlarmType();

    void showAcknowledgeWithRfid();

    void showAssistanceRequestFailed();

    void showColleaguesNotAvailable();

    void showCantStartMorePresence();

    void showCameraIcon();
}
