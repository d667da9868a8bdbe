/*
 * Dagger factory that returns a new BtSettingsManager, built with the data manager from its
 * provider, on each get call.
 */
package se.dravavia.tesapp.managers.lock.bt.session;

import javax.inject.Provider;

import dagger.internal.Factory;
import se.dravavia.tesapp.data.DataManager;

public final class BtSettingsManagerFactory implements Factory<BtSettingsManager> {
  private final Provider<DataManager> dataManagerProvider;

  public BtSettingsManagerFactory(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  @Override
  public BtSettingsManager get() {
    return new BtSettingsManager(dataManagerProvider.get());
  }
}
