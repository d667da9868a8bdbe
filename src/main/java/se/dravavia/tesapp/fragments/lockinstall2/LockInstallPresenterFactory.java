/*
 * Dagger factory that builds a LockInstallPresenter from five providers. Each get call asks every
 * provider for an instance and passes them to the constructor, so each call returns a new
 * presenter. Whether its dependencies are shared between presenters depends on how the providers
 * are bound.
 */
package se.dravavia.tesapp.fragments.lockinstall2;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.lock.LockManager;
import se.dravavia.tesapp.managers.lock.LockScanner;

public final class LockInstallPresenterFactory implements Factory<LockInstallPresenter> {
    private final Provider<DataManager> dataManagerProvider;
    private final Provider<RemoteActionSender> remoteActionSenderProvider;
    private final Provider<LockScanner> lockScannerProvider;
    private final Provider<LockManager> lockManagerProvider;
    private final Provider<ServerDataLoader> serverDataLoaderProvider;

    public LockInstallPresenterFactory(Provider<DataManager> dataManagerProvider, Provider<RemoteActionSender> remoteActionSenderProvider, Provider<LockScanner> lockScannerProvider, Provider<LockManager> lockManagerProvider, Provider<ServerDataLoader> serverDataLoaderProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.remoteActionSenderProvider = remoteActionSenderProvider;
        this.lockScannerProvider = lockScannerProvider;
        this.lockManagerProvider = lockManagerProvider;
        this.serverDataLoaderProvider = serverDataLoaderProvider;
    }

    @Override
    public final LockInstallPresenter get() {
        // The argument order must match the constructor: data manager, action sender, scanner,
        // lock manager, then server loader. The scanner and the lock manager end up in the
        // presenter's lockManager and commandManager fields.
        return new LockInstallPresenter(
                dataManagerProvider.get(), remoteActionSenderProvider.get(), lockScannerProvider.get(), lockManagerProvider.get(), serverDataLoaderProvider.get());
    }
}
