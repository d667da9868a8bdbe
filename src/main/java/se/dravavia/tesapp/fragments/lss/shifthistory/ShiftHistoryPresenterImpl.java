/*
 * Presents the LSS shift history: attachView stores the screen and asks the data manager for the
 * shift history, and start clears the stored view.
 */
package se.dravavia.tesapp.fragments.lss.shifthistory;

import se.dravavia.tesapp.callbacks.SplashPresenter;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.SimpleView;

public final class ShiftHistoryPresenterImpl implements SplashPresenter {

    private SimpleView view;

    private final Navigator manager;

    private DataManager dataManager;

    public ShiftHistoryPresenterImpl(DataManager dataManager, Navigator manager) {
        this.dataManager = dataManager;
        this.manager = manager;
    }

    @Override public void start() {
        view = null;
    }

    @Override public void stop() {

    }

    @Override public void attachView(BaseView baseView) {
        // The cast requires the attached view to be a SimpleView; any other BaseView raises a
        // ClassCastException here.
        view = (SimpleView) baseView;
        dataManager.getLssShiftHistory();
    }

    @Override public void detachView2() {

    }
}
