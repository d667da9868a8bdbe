/*
 * Presenter for the alarm history screen. Attaching a view loads the completed and rejected alarm
 * lists from DataManager and pushes both to the view in one call. start clears the view reference,
 * and stop and detachView2 do nothing.
 */
package se.dravavia.tesapp.fragments.alarmhistory;

import java.util.List;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.callbacks.AuxPresenter;
import se.dravavia.tesapp.messages.AlarmPairView;
import se.dravavia.tesapp.messages.BaseView;

public final class AlarmHistoryPresenterImpl implements AuxPresenter {
    private DataManager dataManager;
    private AlarmPairView view;

    @Override
    public final void start() {
        view = null;
    }

    @Override
    public final void stop() {
        //do nothing
    }

    @Override
    public final void attachView(BaseView baseView) {
        // The cast requires the attached view to implement AlarmPairView. Both lists are fetched
        // again on every attach, so re-attaching refreshes the screen.
        this.view = (AlarmPairView) baseView;

        List<Alarm> acknowledgedAlarms = this.dataManager.getAlarmHistory(AlarmStatus.Completed);
        List<Alarm> rejectedAlarms = this.dataManager.getAlarmHistory(AlarmStatus.Rejected);
        this.view.showAlarmPair(acknowledgedAlarms, rejectedAlarms);
    }

    @Override
    public final void detachView2() {
        //Do nothing
    }

    public AlarmHistoryPresenterImpl(DataManager dataManager) {
        this.dataManager = dataManager;
    }
}
