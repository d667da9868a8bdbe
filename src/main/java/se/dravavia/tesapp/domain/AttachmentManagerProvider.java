package se.dravavia.tesapp.domain;

import javax.a.a_2;

import a.a.b_2;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.ServerHandler;

/**
 * Each get() call builds a new AttachmentManager.
 */
public final class AttachmentManagerProvider implements b_2 {
    private final a_2<DataManager> dataManagerProvider;

    private final a_2<ServerHandler> serverHandlerProvider;

    private final a_2<SessionUserPrefs> loginSessionProvider;

    public AttachmentManagerProvider(a_2<DataManager> dataManagerProvider,
                                     a_2<ServerHandler> serverHandlerProvider,
                                     a_2<SessionUserPrefs> loginSessionProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.serverHandlerProvider = serverHandlerProvider;
        this.loginSessionProvider = loginSessionProvider;
    }

    @Override
    public final Object get() {
        // The order data manager, server handler, session must match the AttachmentManager
        // constructor.
        return new AttachmentManager(dataManagerProvider.get(),
                serverHandlerProvider.get(),
                loginSessionProvider.get());
    }
}
