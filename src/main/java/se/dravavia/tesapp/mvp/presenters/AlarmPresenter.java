package se.dravavia.tesapp.mvp.presenters;

import java.util.List;

import se.dravavia.tesapp.callbacks.CameraPresenter;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.data.models.Service;
import se.dravavia.tesapp.messages.ScheduleView;

/**
 * Presenter of the alarm screen (AlarmFragment): one alarm through the steps accept, presence,
 * reason, action and acknowledge, plus assistance, send back and forward. Implemented by
 * fragments.alarm.AlarmPresenter.
 */
public interface AlarmPresenter extends CameraPresenter<ScheduleView> {

    /**
     * Loads the alarm and shows it.
     */
    void setAlarmId(String alarmId);

    void accept();

    /**
     * The presence step, done by hand (no tag).
     */
    void startPresence();

    /**
     * Opens the reason picker.
     */
    void reason();

    /**
     * Opens the action (service) list.
     */
    void action();

    void acknowledge();

    /**
     * A scanned RFID tag (hex id).
     */
    void onTagScanned(String rfid);

    /**
     * The actions picked in the service list.
     */
    void confirmServices(List<Service> services);

    void requestAssistance();

    void sendBack();

    /**
     * Loads the colleagues the alarm can be forwarded to.
     */
    void forward();

    void forwardTo(ColleagueInfo colleague);
}
