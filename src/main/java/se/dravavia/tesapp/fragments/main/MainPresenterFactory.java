/*
 * Dagger factory for MainPresenter. Each get() pulls a DataManager and a Navigator from their
 * providers and builds a new presenter, so instances are shared only if the providers share them.
 */
package se.dravavia.tesapp.fragments.main;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.navigation.Navigator;

public final class MainPresenterFactory implements Factory<MainPresenter> {
    private final Provider<DataManager> dataManagerProvider;
    private final Provider<Navigator> alarmManagerProvider;

    public MainPresenterFactory(Provider<DataManager> dataManagerProvider, Provider<Navigator> alarmManagerProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.alarmManagerProvider = alarmManagerProvider;
    }

    @Override
    public MainPresenter get() {
        return new MainPresenter(dataManagerProvider.get(), alarmManagerProvider.get());
    }
}
