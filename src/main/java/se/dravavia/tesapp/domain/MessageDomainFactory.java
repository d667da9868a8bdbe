/*
 * Dagger factory that builds a new MessageDomain on each get(). Each of the five providers is read
 * at call time. Their values are passed in the constructor's order: data manager, action sender,
 * session preferences, server handler, Realm factory. The one RemoteActionSender obtained here
 * fills both of MessageDomain's sender fields.
 */
package se.dravavia.tesapp.domain;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.ServerHandler;

public final class MessageDomainFactory implements Factory {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<RemoteActionSender> actionDispatcherProvider;

  private final Provider<SessionUserPrefs> loginSessionProvider;

  private final Provider<ServerHandler> serverHandlerProvider;

  private final Provider<RealmFactory> realmFactoryProvider;

  public MessageDomainFactory(Provider<DataManager> dataManagerProvider,
      Provider<RemoteActionSender> actionDispatcherProvider,
      Provider<SessionUserPrefs> loginSessionProvider, Provider<ServerHandler> serverHandlerProvider, Provider<RealmFactory> realmFactoryProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.actionDispatcherProvider = actionDispatcherProvider;
    this.loginSessionProvider = loginSessionProvider;
    this.serverHandlerProvider = serverHandlerProvider;
    this.realmFactoryProvider = realmFactoryProvider;
  }

  @Override
  public final Object get() {
    // Provider order must match MessageDomain's parameter order. Swapping the two providers of the
    // same type would still compile.
    return new MessageDomain(
        dataManagerProvider.get(),
        actionDispatcherProvider.get(),
        loginSessionProvider.get(),
        serverHandlerProvider.get(),
        realmFactoryProvider.get());
  }
}
