/*
 * Dagger factory that builds a new LockInstallPresenter on each get call, taking one instance from
 * each of five providers. Providers are stored in constructor order and passed to the presenter in
 * that order: data manager, remote action sender, navigator, lock scanner, Bluetooth checker.
 * Position, not field name, decides which presenter parameter each provider fills.
 */
package se.dravavia.tesapp.fragments.lockinstall;

import dagger.internal.Factory;
import javax.inject.Provider;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.lock.LockScanner;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.util.BluetoothChecker;

public final class LockInstallPresenterFactory implements Factory {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<RemoteActionSender> actionHelperProvider;

  private final Provider<Navigator> lockStoreProvider;

  private final Provider<LockScanner> installerProvider;

  private final Provider<BluetoothChecker> lockCacheProvider;

  public LockInstallPresenterFactory(
      Provider<DataManager> dataManagerProvider,
      Provider<RemoteActionSender> actionHelperProvider,
      Provider<Navigator> lockStoreProvider,
      Provider<LockScanner> installerProvider,
      Provider<BluetoothChecker> lockCacheProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.actionHelperProvider = actionHelperProvider;
    this.lockStoreProvider = lockStoreProvider;
    this.installerProvider = installerProvider;
    this.lockCacheProvider = lockCacheProvider;
  }

  @Override
  public Object get() {
    // Each call takes fresh values from every provider, so whether dependencies are shared between
    // presenters depends on the providers' own scopes.
    return new LockInstallPresenter(
        dataManagerProvider.get(), actionHelperProvider.get(), lockStoreProvider.get(), installerProvider.get(), lockCacheProvider.get());
  }
}
