/*
 * Builds a new AccessControl each time get() is called. The data manager and login session are
 * pulled from their providers at that moment, so whatever instances those providers hand out are
 * the ones the checks use.
 */
package se.dravavia.tesapp.domain;

import javax.inject.Provider;

import dagger.internal.Factory;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class AccessControlProvider implements Factory {

    private final Provider<DataManager> dataManagerProvider;

    private final Provider<SessionUserPrefs> loginSessionProvider;

    public AccessControlProvider(Provider<DataManager> dataManagerProvider,
                                 Provider<SessionUserPrefs> loginSessionProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.loginSessionProvider = loginSessionProvider;
    }

    @Override
    public final Object get() {
        // Argument order follows the constructor: data manager first, then session.
        return new AccessControl(dataManagerProvider.get(),
                loginSessionProvider.get());
    }
}
