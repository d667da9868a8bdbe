/*
 * Dagger-style factory that builds a new PersonInfoPresenter on every get(), taking one value from
 * each of its four providers.
 */
package se.dravavia.tesapp.fragments.person;

import dagger.internal.Factory;
import javax.inject.Provider;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.navigation.Navigator;

public final class PersonInfoPresenterFactory implements Factory {
  private final Provider<DataManager> dataManager;

  private final Provider<Navigator> navigator;

  /**
   * Supplies the AccessControl that the presenter also keeps as roleChecker.
   */
  private final Provider<AccessControl> roleChecker;

  private final Provider<ServerDataLoader> serverDataLoader;

  public PersonInfoPresenterFactory(
      Provider<DataManager> dataManager,
      Provider<Navigator> navigator,
      Provider<AccessControl> roleChecker,
      Provider<ServerDataLoader> serverDataLoader) {
    this.dataManager = dataManager;
    this.navigator = navigator;
    this.roleChecker = roleChecker;
    this.serverDataLoader = serverDataLoader;
  }

  @Override
  public Object get() {
    // Arguments follow the constructor's order; the raw Factory type means the result is typed as
    // Object.
    return new PersonInfoPresenter(
        dataManager.get(), navigator.get(), roleChecker.get(), serverDataLoader.get());
  }
}
