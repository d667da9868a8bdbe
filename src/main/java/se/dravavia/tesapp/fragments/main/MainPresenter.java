/*
 * Drives the main screen's alarm banner and shift shortcut. refreshOngoing loads monitored and
 * assigned alarms, caches them and pushes show, hide and shift visibility to the attached view.
 * The other calls forward to the view or the Navigator. The view is held from attach until start
 * clears it.
 */
package se.dravavia.tesapp.fragments.main;

import java.util.List;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.tesapp.callbacks.AlarmPresenter;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.data.realm.LssWorkShift;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.messages.AlarmView;
import se.dravavia.tesapp.messages.BaseView;

public final class MainPresenter implements AlarmPresenter {
    private AlarmView view;
    private DataManager dataManager;
    /**
     * Holds the last list from refreshOngoing; showAlarmChooser reuses it without reloading.
     */
    private List<Alarm> alarms;
    private Navigator alarmManager;


    public MainPresenter(DataManager dataManager, Navigator alarmManager) {
        this.dataManager = dataManager;
        this.alarmManager = alarmManager;
    }

    @Override
    public void start() {
        view = null;
    }

    @Override
    public void showAlarmChooser() {
        // Shows the list from the last refreshOngoing load; that list is null before the first load.
        view.showAlarmChooser(alarms);
    }

    @Override
    public void setAlarm(Alarm alarm) {
        alarmManager.navigateToAlarm(alarm.getID(), true);
    }

    @Override
    public void refreshOngoing() {
        // When the DataManager is not usable, the cached list and the view keep their previous
        // state.
        if (dataManager.isUsable()) {
            alarms = dataManager.getAlarms(AlarmStatus.Monitored, AlarmStatus.Assigned);
            if (view != null) {
                // For example, two Assigned alarms show the banner with a count of 2, and an empty
                // list hides it.
                if (alarms.size() > 0) {
                    view.showAlarms(alarms);
                } else {
                    view.hideAlarms();
                }
            }

            if (view != null && dataManager.isUsable()) {
                LssWorkShift shift = dataManager.getOngoingLssWorkShift();
                // The shortcut is visible only while an ongoing LSS work shift exists.
                view.setShiftVisible(shift != null);
            }
        }
    }

    @Override
    public void openLss() {
        alarmManager.navigateToLssActivity();
    }

    @Override
    public void attach(BaseView message) {
        view = (AlarmView) message;
    }

    @Override
    public void stop() {
    }

    @Override
    public void detachView2() {
    }
}
