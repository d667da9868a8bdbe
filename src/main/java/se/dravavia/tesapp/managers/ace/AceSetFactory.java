/*
 * Builds AceSet instances for dependency injection from a DataManager provider and a
 * LockConnection provider, creating a new AceSet and asking both providers again on every get
 * call.
 */
package se.dravavia.tesapp.managers.ace;

import javax.inject.Provider;

import dagger.internal.Factory;
import se.dravavia.android.ble.LockConnection;
import se.dravavia.tesapp.data.DataManager;

public final class AceSetFactory implements Factory {
    private final Provider<DataManager> dataManagerProvider;
    private final Provider<LockConnection> communicatorProvider;

    public AceSetFactory(Provider<DataManager> dataManagerProvider,
            Provider<LockConnection> provider) {
        this.dataManagerProvider = dataManagerProvider;
        this.communicatorProvider = provider;
    }

    @Override
    public Object get() {
        return new AceSet(dataManagerProvider.get(), communicatorProvider.get());
    }
}
