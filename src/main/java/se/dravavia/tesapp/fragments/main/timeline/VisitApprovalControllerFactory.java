/*
 * Dependency injection factory that builds a new VisitApprovalController on each get call. It
 * passes session prefs, data manager, feature manager and settings from four stored providers, in
 * constructor order. Because the constructor already checks for approvable visits, each get call
 * reads the feature flag and, when the flag is on, queries the data manager.
 */
package se.dravavia.tesapp.fragments.main.timeline;

import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class VisitApprovalControllerFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<SessionUserPrefs> loginManagerProvider;

  private final javax.inject.Provider<DataManager> dataManagerProvider;

  private final javax.inject.Provider<FeatureManager> featureManagerProvider;

  private final javax.inject.Provider<ApplicationSettings> settingsProvider;

  public VisitApprovalControllerFactory(javax.inject.Provider<SessionUserPrefs> loginManagerProvider,
      javax.inject.Provider<DataManager> dataManagerProvider,
      javax.inject.Provider<FeatureManager> featureManagerProvider,
      javax.inject.Provider<ApplicationSettings> settingsProvider) {
    this.loginManagerProvider = loginManagerProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.settingsProvider = settingsProvider;
  }

  /**
   * The method returns Object because the raw dagger Factory type is implemented; the unchecked
   * suppression belongs to that raw type.
   */
  @SuppressWarnings("unchecked")
  @Override
  public Object get() {
    return new VisitApprovalController(loginManagerProvider.get(), dataManagerProvider.get(),
            featureManagerProvider.get(), settingsProvider.get());
  }
}
