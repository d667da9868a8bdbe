/*
 * Dagger factory that builds a new LssWorkShiftManager on each get(). The three providers are read
 * at call time, not when the factory is constructed. Their values are passed in constructor order:
 * data manager, session preferences, then the remote action sender. Keeping that order in step
 * with LssWorkShiftManager's constructor is up to this class.
 */
package se.dravavia.tesapp.domain;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class LssWorkShiftManagerFactory implements Factory {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<SessionUserPrefs> loginSessionProvider;

  private final Provider<RemoteActionSender> actionDispatcherProvider;

  public LssWorkShiftManagerFactory(Provider<DataManager> dataManagerProvider,
      Provider<SessionUserPrefs> loginSessionProvider,
      Provider<RemoteActionSender> actionDispatcherProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.loginSessionProvider = loginSessionProvider;
    this.actionDispatcherProvider = actionDispatcherProvider;
  }

  @Override
  public final Object get() {
    return new LssWorkShiftManager(
        dataManagerProvider.get(),
        loginSessionProvider.get(),
        actionDispatcherProvider.get());
  }
}
