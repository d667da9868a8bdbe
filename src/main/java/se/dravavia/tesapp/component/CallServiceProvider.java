/*
 * Supplies the ConnectionStatusPresenter by pulling an AccessControl, an AlarmPlayer and a
 * MainHandler from their providers and handing them to AppModule.provideCallService. That method
 * caches its first result, so the three dependencies are fetched on every get call even though
 * only those from the first call are ever used.
 */
package se.dravavia.tesapp.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import se.dravavia.tesapp.actions.ConnectionStatusPresenter;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.util.MainHandler;

public final class CallServiceProvider implements Factory<ConnectionStatusPresenter> {
  private final Provider<AccessControl> domainProvider;
  private final Provider<AlarmPlayer> sessionManagerProvider;
  private final Provider<MainHandler> settingsProvider;

  public CallServiceProvider(Provider<AccessControl> domainProvider,
                             Provider<AlarmPlayer> sessionManagerProvider,
      Provider<MainHandler> settingsProvider) {
    this.domainProvider = domainProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ConnectionStatusPresenter get() {
    // Java evaluates arguments left to right, so the AccessControl provider is queried first.
    return Preconditions.checkNotNull(
        AppModule.provideCallService(
            domainProvider.get(), sessionManagerProvider.get(), settingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
