/*
 * Creates LssWorkShiftPresenterImpl for dependency injection from four providers, reading each
 * provider again on every get() so each presenter has its own freshly provided shift manager,
 * navigator, data manager and session prefs.
 */
package se.dravavia.tesapp.fragments.lssworkshift;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.LssWorkShiftManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;

public final class LssWorkShiftPresenterFactory implements Factory<LssWorkShiftPresenterImpl> {
  private final Provider<LssWorkShiftManager> shiftInteractorProvider;

  private final Provider<Navigator> managerProvider;

  private final Provider<DataManager> dataManagerProvider;

  private final Provider<SessionUserPrefs> loginManagerProvider;

  public LssWorkShiftPresenterFactory(
      Provider<LssWorkShiftManager> shiftInteractorProvider,
      Provider<Navigator> managerProvider,
      Provider<DataManager> dataManagerProvider,
      Provider<SessionUserPrefs> loginManagerProvider) {
    this.shiftInteractorProvider = shiftInteractorProvider;
    this.managerProvider = managerProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
  }

  @Override
  public LssWorkShiftPresenterImpl get() {
    // Argument order matches the presenter constructor: shift manager, navigator, data manager,
    // session prefs; the navigator and data manager go to the PersonPresenter superclass.
    return new LssWorkShiftPresenterImpl(shiftInteractorProvider.get(), managerProvider.get(), dataManagerProvider.get(), loginManagerProvider.get());
  }
}
