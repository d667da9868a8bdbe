/*
 * Dagger factory kept as one shared instance; each get returns a new BaseAlarmPresenter, which
 * needs no dependencies.
 */
package se.dravavia.tesapp.fragments.alarmhistory;

import dagger.internal.Factory;

public final class BaseAlarmPresenterFactory implements Factory<BaseAlarmPresenter> {
    private static final BaseAlarmPresenterFactory INSTANCE = new BaseAlarmPresenterFactory();

    public static Factory<BaseAlarmPresenter> instance() {
        return INSTANCE;
    }

    @Override
    public final BaseAlarmPresenter get() {
        return new BaseAlarmPresenter();
    }
}
