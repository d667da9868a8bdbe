/*
 * Supplies a new LoginSettingsPresenterImpl on every get call, taking one value from each of the
 * five providers. They are passed in the constructor's order: settings, navigator, server handler,
 * wake lock manager and phone info provider.
 */
package se.dravavia.tesapp.fragments.login;

import dagger.internal.Factory;
import javax.inject.Provider;
import se.dravavia.tesapp.actions.PhoneInfoProvider;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.managers.wakelock.WakeLockManager;
import se.dravavia.tesapp.tesrest.ServerHandler;

public final class LoginSettingsPresenterImpl_Factory implements Factory {
  private final Provider<ApplicationSettings> settingsProvider;
  private final Provider<Navigator> sessionManagerProvider;
  private final Provider<ServerHandler> serverHandlerProvider;
  private final Provider<WakeLockManager> networkManagerProvider;
  private final Provider<PhoneInfoProvider> telephonyProviderProvider;

  public LoginSettingsPresenterImpl_Factory(
      Provider<ApplicationSettings> settingsProvider,
      Provider<Navigator> sessionManagerProvider,
      Provider<ServerHandler> serverHandlerProvider,
      Provider<WakeLockManager> networkManagerProvider,
      Provider<PhoneInfoProvider> telephonyProviderProvider) {
    this.settingsProvider = settingsProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.serverHandlerProvider = serverHandlerProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.telephonyProviderProvider = telephonyProviderProvider;
  }

  @Override
  public Object get() {
    // The providers are queried when get runs, not when the factory is built, so each presenter
    // receives what they return at that moment.
    return new LoginSettingsPresenterImpl(
        settingsProvider.get(),
        sessionManagerProvider.get(),
        serverHandlerProvider.get(),
        networkManagerProvider.get(),
        telephonyProviderProvider.get());
  }
}
