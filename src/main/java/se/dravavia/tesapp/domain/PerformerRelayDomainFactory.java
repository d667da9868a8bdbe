/*
 * Dagger factory that builds a new PerformerRelayDomain on each get(). Its providers are read at
 * call time, not when the factory is built. Their values are passed in the constructor's order:
 * data manager, action sender, server handler, then session preferences.
 */
package se.dravavia.tesapp.domain;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.ServerHandler;

public final class PerformerRelayDomainFactory implements Factory {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<RemoteActionSender> actionDispatcherProvider;

  private final Provider<ServerHandler> serverHandlerProvider;

  private final Provider<SessionUserPrefs> loginSessionProvider;

  public PerformerRelayDomainFactory(Provider<DataManager> dataManagerProvider,
      Provider<RemoteActionSender> actionDispatcherProvider,
      Provider<ServerHandler> serverHandlerProvider,
      Provider<SessionUserPrefs> loginSessionProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.actionDispatcherProvider = actionDispatcherProvider;
    this.serverHandlerProvider = serverHandlerProvider;
    this.loginSessionProvider = loginSessionProvider;
  }

  @Override
  public final Object get() {
    return new PerformerRelayDomain(
        dataManagerProvider.get(),
        actionDispatcherProvider.get(),
        serverHandlerProvider.get(),
        loginSessionProvider.get());
  }
}
