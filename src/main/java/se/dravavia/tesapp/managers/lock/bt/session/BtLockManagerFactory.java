/*
 * Dagger factory that builds a new BtLockManager on every get call, taking one instance from each
 * of the four providers and passing them to the constructor in order: data manager, remote action
 * sender, server data loader and session user prefs. Nothing is cached here, so any scoping
 * depends on the providers themselves.
 */
package se.dravavia.tesapp.managers.lock.bt.session;

import javax.inject.Provider;

import dagger.internal.Factory;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class BtLockManagerFactory implements Factory<BtLockManager> {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<RemoteActionSender> configProvider;

  private final Provider<ServerDataLoader> lockProvider;

  private final Provider<SessionUserPrefs> loginProvider;

  public BtLockManagerFactory(Provider<DataManager> dataManagerProvider,
      Provider<RemoteActionSender> configProvider, Provider<ServerDataLoader> lockProvider,
      Provider<SessionUserPrefs> loginProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.configProvider = configProvider;
    this.lockProvider = lockProvider;
    this.loginProvider = loginProvider;
  }

  @Override
  public BtLockManager get() {
    return new BtLockManager(dataManagerProvider.get(), configProvider.get(), lockProvider.get(), loginProvider.get());
  }
}
