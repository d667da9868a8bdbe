/*
 * Builds LssStartPresenterImpl instances for dependency injection. Each of the six providers
 * supplies one constructor argument, and get() reads every provider again on each call, so each
 * call yields a new presenter with freshly provided collaborators.
 */
package se.dravavia.tesapp.fragments.lss.start;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.DepartmentDataLoader;
import se.dravavia.tesapp.domain.LssWorkShiftManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;

public final class LssStartPresenterFactory implements Factory<LssStartPresenterImpl> {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<DepartmentDataLoader> interactorProvider;

  private final Provider<Navigator> managerProvider;

  private final Provider<LssWorkShiftManager> shiftInteractorProvider;

  private final Provider<SessionUserPrefs> loginManagerProvider;

  private final Provider<AccessControl> roleCheckerProvider;

  public LssStartPresenterFactory(
      Provider<DataManager> dataManagerProvider,
      Provider<DepartmentDataLoader> interactorProvider,
      Provider<Navigator> managerProvider,
      Provider<LssWorkShiftManager> shiftInteractorProvider,
      Provider<SessionUserPrefs> loginManagerProvider,
      Provider<AccessControl> roleCheckerProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.interactorProvider = interactorProvider;
    this.managerProvider = managerProvider;
    this.shiftInteractorProvider = shiftInteractorProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.roleCheckerProvider = roleCheckerProvider;
  }

  @Override
  public LssStartPresenterImpl get() {
    // Arguments follow the constructor order: data manager, department loader, navigator, shift
    // manager, session prefs, access control. All six types differ, so a swapped argument fails to
    // compile.
    return new LssStartPresenterImpl(dataManagerProvider.get(), interactorProvider.get(), managerProvider.get(), shiftInteractorProvider.get(), loginManagerProvider.get(), roleCheckerProvider.get());
  }
}
