/*
 * Builds a BtLockUpgradeCommunicator from four providers: the data manager, remote action sender,
 * server data loader and login session, taking one value from each when get is called.
 */
package se.dravavia.tesapp.managers.lock.bt.session;

import dagger.internal.Factory;
import javax.inject.Provider;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class BtLockUpgradeCommunicatorFactory implements Factory {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<RemoteActionSender> remoteActionSenderProvider;

  private final Provider<ServerDataLoader> serverDataLoaderProvider;

  private final Provider<SessionUserPrefs> loginSessionProvider;

  /**
   * Only stores the providers; no dependency is resolved until get runs.
   */
  public BtLockUpgradeCommunicatorFactory(Provider<DataManager> dataManagerProvider,
      Provider<RemoteActionSender> remoteActionSenderProvider,
      Provider<ServerDataLoader> serverDataLoaderProvider,
      Provider<SessionUserPrefs> loginSessionProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.remoteActionSenderProvider = remoteActionSenderProvider;
    this.serverDataLoaderProvider = serverDataLoaderProvider;
    this.loginSessionProvider = loginSessionProvider;
  }

  @Override
  public final Object get() {
    // Argument order must match the communicator's constructor, whose first two values go to its
    // superclass and whose server data loader is later handed to the login command of the upgrade
    // thread.
    return new BtLockUpgradeCommunicator(dataManagerProvider.get(), remoteActionSenderProvider.get(), serverDataLoaderProvider.get(), loginSessionProvider.get());
  }
}
