/*
 * Dagger factory that builds a new PresenceDomain on each get(). The providers are read at call
 * time and passed in constructor order: data manager, action sender, session preferences, and last
 * the provider named permissionCheckerProvider, which supplies the AlarmScheduler.
 */
package se.dravavia.tesapp.domain;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.AlarmScheduler;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class PresenceDomainFactory implements Factory {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<RemoteActionSender> actionDispatcherProvider;

  private final Provider<SessionUserPrefs> loginSessionProvider;

  private final Provider<AlarmScheduler> permissionCheckerProvider;

  public PresenceDomainFactory(
      Provider<DataManager> dataManagerProvider,
      Provider<RemoteActionSender> actionDispatcherProvider,
      Provider<SessionUserPrefs> loginSessionProvider,
      Provider<AlarmScheduler> permissionCheckerProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.actionDispatcherProvider = actionDispatcherProvider;
    this.loginSessionProvider = loginSessionProvider;
    this.permissionCheckerProvider = permissionCheckerProvider;
  }

  @Override
  public final Object get() {
    // The fourth argument fills PresenceDomain's alarm scheduler parameter, whatever its provider
    // is called.
    return new PresenceDomain(
        dataManagerProvider.get(),
        actionDispatcherProvider.get(),
        loginSessionProvider.get(),
        permissionCheckerProvider.get());
  }
}
