/*
 * Dagger factory for AlarmLogPresenter. Each get() pulls one instance from each of the three
 * providers and builds a new presenter from them. The presenter's handler parameter receives the
 * MainHandler.
 */
package se.dravavia.tesapp.fragments.alarmlog;

import javax.inject.Provider;

import dagger.internal.Factory;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.util.MainHandler;

public final class AlarmLogPresenterFactory implements Factory<AlarmLogPresenter> {
    private final Provider<ServerDataLoader> actionHandlerProvider;
    private final Provider<DataManager> dataManagerProvider;
    private final Provider<MainHandler> handlerProvider;

    public AlarmLogPresenterFactory(Provider<ServerDataLoader> actionHandlerProvider, Provider<DataManager> dataManagerProvider, Provider<MainHandler> handlerProvider) {
        this.actionHandlerProvider = actionHandlerProvider;
        this.dataManagerProvider = dataManagerProvider;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public AlarmLogPresenter get() {
        // The provider order matches the constructor's parameter order.
        return new AlarmLogPresenter(actionHandlerProvider.get(), dataManagerProvider.get(), handlerProvider.get());
    }
}
