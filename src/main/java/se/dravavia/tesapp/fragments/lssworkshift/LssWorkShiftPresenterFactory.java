package se.dravavia.tesapp.fragments.lssworkshift;

import a.a.b_2;

import javax.a.a_2;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.LssWorkShiftManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;

/**
 * Builds a new LssWorkShiftPresenterImpl on every get(). Each dependency is fetched from its held
 * source at that moment and passed in constructor order.
 */
public final class LssWorkShiftPresenterFactory implements b_2<LssWorkShiftPresenterImpl> {
  private final a_2<LssWorkShiftManager> shiftInteractorProvider;

  private final a_2<Navigator> managerProvider;

  private final a_2<DataManager> dataManagerProvider;

  private final a_2<SessionUserPrefs> loginManagerProvider;

  public LssWorkShiftPresenterFactory(
      a_2<LssWorkShiftManager> shiftInteractorProvider,
      a_2<Navigator> managerProvider,
      a_2<DataManager> dataManagerProvider,
      a_2<SessionUserPrefs> loginManagerProvider) {
    this.shiftInteractorProvider = shiftInteractorProvider;
    this.managerProvider = managerProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
  }

  @Override
  public LssWorkShiftPresenterImpl get() {
    return new LssWorkShiftPresenterImpl(shiftInteractorProvider.get(), managerProvider.get(), dataManagerProvider.get(), loginManagerProvider.get());
  }
}
