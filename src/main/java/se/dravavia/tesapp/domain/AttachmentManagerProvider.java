/*
 * Builds an AttachmentManager when get() is called. It pulls the data manager, server handler and
 * login session from their providers, so local lookups, server requests and the department used
 * for fetches all come from those instances.
 */
package se.dravavia.tesapp.domain;

import javax.inject.Provider;

import dagger.internal.Factory;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.ServerHandler;

public final class AttachmentManagerProvider implements Factory {
    private final Provider<DataManager> dataManagerProvider;

    private final Provider<ServerHandler> serverHandlerProvider;

    private final Provider<SessionUserPrefs> loginSessionProvider;

    public AttachmentManagerProvider(Provider<DataManager> dataManagerProvider,
                                     Provider<ServerHandler> serverHandlerProvider,
                                     Provider<SessionUserPrefs> loginSessionProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.serverHandlerProvider = serverHandlerProvider;
        this.loginSessionProvider = loginSessionProvider;
    }

    @Override
    public final Object get() {
        // Arguments follow the constructor order: data manager, server handler, then session.
        return new AttachmentManager(dataManagerProvider.get(),
                serverHandlerProvider.get(),
                loginSessionProvider.get());
    }
}
