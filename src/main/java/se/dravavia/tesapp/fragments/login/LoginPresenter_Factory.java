/*
 * Builds LoginPresenter instances for Dagger. It holds one Provider per constructor dependency,
 * and on each get call it asks every provider for an instance and passes them to the constructor
 * in the declared order. Each get returns a new presenter. Whether the dependencies themselves are
 * shared depends on how their providers are bound.
 */
package se.dravavia.tesapp.fragments.login;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.beacon.BatteryScanScheduler;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.login.VisitAlarmScheduler;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.util.MainHandler;

public final class LoginPresenter_Factory implements Factory<LoginPresenter> {
  /**
   * One provider per LoginPresenter constructor parameter, named after that parameter.
   */
  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<SessionUserPrefs> loginConfigProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<DataManager> dataManagerProvider;

  private final Provider<MainHandler> handlerProvider;

  private final Provider<RemoteActionSender> settingsProvider;

  private final Provider<BatteryScanScheduler> beaconManagerProvider;

  private final Provider<FeatureManager> loginUseCaseProvider;

  private final Provider<AccessControl> userUseCaseProvider;

  private final Provider<VisitAlarmScheduler> loginTrackerProvider;

  /**
   * Only stores the providers; no dependency is requested until get is called.
   */
  public LoginPresenter_Factory(
      Provider<LoginManager> loginManagerProvider,
      Provider<SessionUserPrefs> loginConfigProvider,
      Provider<Navigator> navigatorProvider,
      Provider<DataManager> dataManagerProvider,
      Provider<MainHandler> handlerProvider,
      Provider<RemoteActionSender> settingsProvider,
      Provider<BatteryScanScheduler> beaconManagerProvider,
      Provider<FeatureManager> loginUseCaseProvider,
      Provider<AccessControl> userUseCaseProvider,
      Provider<VisitAlarmScheduler> loginTrackerProvider) {
    this.loginManagerProvider = loginManagerProvider;
    this.loginConfigProvider = loginConfigProvider;
    this.navigatorProvider = navigatorProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.handlerProvider = handlerProvider;
    this.settingsProvider = settingsProvider;
    this.beaconManagerProvider = beaconManagerProvider;
    this.loginUseCaseProvider = loginUseCaseProvider;
    this.userUseCaseProvider = userUseCaseProvider;
    this.loginTrackerProvider = loginTrackerProvider;
  }

  /**
   * Argument order follows the LoginPresenter constructor exactly. Every dependency type is
   * distinct, so a misplaced argument would fail to compile rather than wire the wrong object.
   */
  @Override
  public LoginPresenter get() {
    return new LoginPresenter(
        loginManagerProvider.get(),
        loginConfigProvider.get(),
        navigatorProvider.get(),
        dataManagerProvider.get(),
        handlerProvider.get(),
        settingsProvider.get(),
        beaconManagerProvider.get(),
        loginUseCaseProvider.get(),
        userUseCaseProvider.get(),
        loginTrackerProvider.get());
  }
}
