package se.dravavia.tesapp.domain;

import javax.a.a_2;

import a.a.b_2;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

/**
 * Each get() call builds a new AccessControl from the data manager and session providers.
 */
public final class AccessControlProvider implements b_2 {

    private final a_2<DataManager> dataManagerProvider;

    private final a_2<SessionUserPrefs> loginSessionProvider;

    public AccessControlProvider(a_2<DataManager> dataManagerProvider,
                                 a_2<SessionUserPrefs> loginSessionProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.loginSessionProvider = loginSessionProvider;
    }

    @Override
    public final Object get() {
        return new AccessControl(dataManagerProvider.get(),
                loginSessionProvider.get());
    }
}
