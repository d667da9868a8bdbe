/*
 * Dagger factory that builds a ColleaguesPresenterImpl from six providers, one for each
 * constructor argument. Each get call asks every provider for an instance and passes them on in
 * the constructor's order, so every call returns a new presenter.
 */
package se.dravavia.tesapp.fragments.colleagues;

import javax.inject.Provider;

import dagger.internal.Factory;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.util.MainHandler;

public final class ColleaguesPresenterFactory implements Factory<ColleaguesPresenterImpl> {
  /**
   * The provider field names differ from the types they supply. Each one is matched to its
   * constructor parameter by position, not by name.
   */
  private final Provider<ServerDataLoader> syncManagerProvider;
  private final Provider<SessionUserPrefs> loginManagerProvider;
  private final Provider<Navigator> colleagueManagerProvider;
  private final Provider<DataManager> dataManagerProvider;
  private final Provider<MainHandler> loggerProvider;
  private final Provider<FeatureManager> featureTogglesProvider;

  public ColleaguesPresenterFactory(
      Provider<ServerDataLoader> syncManagerProvider, 
      Provider<SessionUserPrefs> loginManagerProvider, 
      Provider<Navigator> colleagueManagerProvider, 
      Provider<DataManager> dataManagerProvider, 
      Provider<MainHandler> loggerProvider, 
      Provider<FeatureManager> featureTogglesProvider) {  
    this.syncManagerProvider = syncManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.colleagueManagerProvider = colleagueManagerProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.loggerProvider = loggerProvider;
    this.featureTogglesProvider = featureTogglesProvider;
  }

  @Override
  public ColleaguesPresenterImpl get() {  
    // The argument order must match the presenter constructor's parameter order exactly. Type
    // checking only catches swaps between arguments of different types.
    return new ColleaguesPresenterImpl(
        syncManagerProvider.get(), 
        loginManagerProvider.get(), 
        colleagueManagerProvider.get(), 
        dataManagerProvider.get(), 
        loggerProvider.get(), 
        featureTogglesProvider.get());
  }
}
