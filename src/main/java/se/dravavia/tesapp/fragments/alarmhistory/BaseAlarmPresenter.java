/*
 * Presenter that only keeps the DefaultView given to attachView and drops it on start; stop and
 * detachView2 do nothing, and it defines no other behavior.
 */
package se.dravavia.tesapp.fragments.alarmhistory;

import se.dravavia.tesapp.callbacks.HomePresenter;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.DefaultView;

public final class BaseAlarmPresenter implements HomePresenter {
    private DefaultView view;

    @Override
    public final void start() {
        this.view = null;
    }

    @Override
    public final void attachView(BaseView baseView) {
        this.view = (DefaultView) baseView;
    }

    @Override
    public final void stop() {

    }

    @Override
    public final void detachView2() {

    }
}
