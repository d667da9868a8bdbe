/*
 * Creates a new AppDownloadPresenter on each get call, taking the navigator and login manager from
 * their Providers at that moment and passing them in the constructor's order. As a Dagger Factory,
 * it lets the injection graph build presenters on demand.
 */
package se.dravavia.tesapp.fragments.login;

import javax.inject.Provider;

import dagger.internal.Factory;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.managers.navigation.Navigator;

public final class AppDownloadPresenterFactory implements Factory<AppDownloadPresenter> {
  private final Provider<Navigator> dialogManagerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  public AppDownloadPresenterFactory(
      Provider<Navigator> dialogManagerProvider,
      Provider<LoginManager> loginManagerProvider) {
    this.dialogManagerProvider = dialogManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
  }

  @Override
  public AppDownloadPresenter get() {
    return new AppDownloadPresenter(dialogManagerProvider.get(), loginManagerProvider.get());
  }
}
