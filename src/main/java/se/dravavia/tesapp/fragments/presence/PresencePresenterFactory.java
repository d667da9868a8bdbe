/*
 * Dagger factory that builds a new PresencePresenter on each get call, taking a DataManager from
 * the injected provider every time instead of holding one itself.
 */
package se.dravavia.tesapp.fragments.presence;

import se.dravavia.tesapp.data.DataManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class PresencePresenterFactory implements Factory<PresencePresenter> {
    private final Provider<DataManager> dataManagerProvider;

    public PresencePresenterFactory(Provider<DataManager> dataManagerProvider) {
        this.dataManagerProvider = dataManagerProvider;
    }

    @Override
    public final PresencePresenter get() {
        return new PresencePresenter(dataManagerProvider.get());
    }
}
