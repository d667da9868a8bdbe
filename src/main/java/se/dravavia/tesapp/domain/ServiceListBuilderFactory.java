/*
 * Dagger factory that builds a new ServiceListBuilder on each get(). It reads the data manager,
 * application settings and granted-group title from their providers at call time. The title comes
 * from a plain String provider, so whichever string the component binds is used.
 */
package se.dravavia.tesapp.domain;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;

public final class ServiceListBuilderFactory implements Factory {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<ApplicationSettings> applicationSettingsProvider;

  private final Provider<String> grantedGroupTitleProvider;

  public ServiceListBuilderFactory(Provider<DataManager> dataManagerProvider,
      Provider<ApplicationSettings> applicationSettingsProvider,
      Provider<String> grantedGroupTitleProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.applicationSettingsProvider = applicationSettingsProvider;
    this.grantedGroupTitleProvider = grantedGroupTitleProvider;
  }

  @Override
  public final Object get() {
    return new ServiceListBuilder(
        dataManagerProvider.get(),
        applicationSettingsProvider.get(),
        grantedGroupTitleProvider.get());
  }
}
