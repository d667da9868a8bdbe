/*
 * Dagger factory that builds a new AceLockOperation on each get call. It takes each of the five
 * dependencies from its provider at that moment.
 */
package se.dravavia.tesapp.managers.ace;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.android.ble.LockConnection;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.util.MainHandler;

public final class AceLockOperationFactory implements Factory<AceLockOperation> {

    private final Provider<DataManager> dataManagerProvider;
    private final Provider<RemoteActionSender> actionContextProvider;
    private final Provider<LockConnection> bleConnectionProvider;
    private final Provider<MainHandler> uiHandlerProvider;
    private final Provider<SessionUserPrefs> loginManagerProvider;

    /**
     * The providers are stored, not called, so the dependencies are resolved only when get runs.
     */
    public AceLockOperationFactory(
            Provider<DataManager> dataManagerProvider,
            Provider<RemoteActionSender> actionContextProvider,
            Provider<LockConnection> bleConnectionProvider,
            Provider<MainHandler> uiHandlerProvider,
            Provider<SessionUserPrefs> loginManagerProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.actionContextProvider = actionContextProvider;
        this.bleConnectionProvider = bleConnectionProvider;
        this.uiHandlerProvider = uiHandlerProvider;
        this.loginManagerProvider = loginManagerProvider;
    }

    /**
     * Nothing is cached, so every call returns a separate operation with its own Handler and
     * session flags. Whether the LockConnection is shared depends on what its provider returns.
     */
    @Override
    public final AceLockOperation get() {
        return new AceLockOperation(
                dataManagerProvider.get(),
                actionContextProvider.get(),
                bleConnectionProvider.get(),
                uiHandlerProvider.get(),
                loginManagerProvider.get());
    }
}
