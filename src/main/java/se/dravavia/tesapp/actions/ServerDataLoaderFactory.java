/*
 * Builds a new ServerDataLoader from six Providers each time get is called. The providers are
 * stored at construction and queried only inside get, so every call asks each provider again and
 * passes the results in constructor order.
 */
package se.dravavia.tesapp.actions;

import javax.inject.Provider;
import dagger.internal.Factory;

import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.MessageDomain;
import se.dravavia.tesapp.managers.alarm.AlarmHandler;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.ServerHandler;

public final class ServerDataLoaderFactory implements Factory {
    /**
     * Supplies the DataSaver that becomes the loader's dataStore.
     */
    private final Provider<DataSaver> cacheProvider;
    private final Provider<ServerHandler> serverHandlerProvider;
    private final Provider<AccessControl> permissionsProvider;
    private final Provider<MessageDomain> settingsProvider;
    private final Provider<SessionUserPrefs> loginManagerProvider;
    private final Provider<AlarmHandler> listStoreProvider;

    public ServerDataLoaderFactory(final Provider<DataSaver> cacheProvider,
                                   final Provider<ServerHandler> serverHandlerProvider,
                                   final Provider<AccessControl> permissionsProvider,
                                   final Provider<MessageDomain> settingsProvider,
                                   final Provider<SessionUserPrefs> loginManagerProvider,
                                   final Provider<AlarmHandler> listStoreProvider) {
        this.cacheProvider = cacheProvider;
        this.serverHandlerProvider = serverHandlerProvider;
        this.permissionsProvider = permissionsProvider;
        this.settingsProvider = settingsProvider;
        this.loginManagerProvider = loginManagerProvider;
        this.listStoreProvider = listStoreProvider;
    }

    @Override
    public Object get() {
        // This factory keeps no instance of its own; it returns Object because it implements the
        // raw Factory type.
        return new ServerDataLoader(cacheProvider.get(), serverHandlerProvider.get(), permissionsProvider.get(), settingsProvider.get(), loginManagerProvider.get(), listStoreProvider.get());
    }
}
