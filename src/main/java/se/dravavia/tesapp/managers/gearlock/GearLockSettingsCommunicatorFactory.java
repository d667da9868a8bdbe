/*
 * Builds a GearLockSettingsCommunicator from a DataManager taken from the stored provider whenever
 * get is called.
 */
package se.dravavia.tesapp.managers.gearlock;

import dagger.internal.Factory;
import javax.inject.Provider;
import se.dravavia.tesapp.data.DataManager;

public final class GearLockSettingsCommunicatorFactory implements Factory {
  private final Provider<DataManager> dataManagerProvider;

  public GearLockSettingsCommunicatorFactory(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  @Override
  public final Object get() {
    // Each call creates a new communicator; only a DataManager is needed.
    return new GearLockSettingsCommunicator(dataManagerProvider.get());
  }
}
