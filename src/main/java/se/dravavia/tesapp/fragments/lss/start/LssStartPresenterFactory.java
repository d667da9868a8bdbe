package se.dravavia.tesapp.fragments.lss.start;

import a.a.b_2;

import javax.a.a_2;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.DepartmentDataLoader;
import se.dravavia.tesapp.domain.LssWorkShiftManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;

/**
 * Creates a new LssStartPresenterImpl on every get(). Arguments follow the constructor order: data
 * manager, department loader, navigator, shift manager, session prefs, access control.
 */
public final class LssStartPresenterFactory implements b_2<LssStartPresenterImpl> {
  private final a_2<DataManager> dataManagerProvider;

  private final a_2<DepartmentDataLoader> interactorProvider;

  private final a_2<Navigator> managerProvider;

  private final a_2<LssWorkShiftManager> shiftInteractorProvider;

  private final a_2<SessionUserPrefs> loginManagerProvider;

  private final a_2<AccessControl> roleCheckerProvider;

  public LssStartPresenterFactory(
      a_2<DataManager> dataManagerProvider,
      a_2<DepartmentDataLoader> interactorProvider,
      a_2<Navigator> managerProvider,
      a_2<LssWorkShiftManager> shiftInteractorProvider,
      a_2<SessionUserPrefs> loginManagerProvider,
      a_2<AccessControl> roleCheckerProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.interactorProvider = interactorProvider;
    this.managerProvider = managerProvider;
    this.shiftInteractorProvider = shiftInteractorProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.roleCheckerProvider = roleCheckerProvider;
  }

  @Override
  public LssStartPresenterImpl get() {
    return new LssStartPresenterImpl(dataManagerProvider.get(), interactorProvider.get(), managerProvider.get(), shiftInteractorProvider.get(), loginManagerProvider.get(), roleCheckerProvider.get());
  }
}
