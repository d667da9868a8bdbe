/*
 * Builds a GearLockOpenCommunicator each time get is called, passing it a DataManager and a
 * RemoteActionSender taken from the two providers stored at construction.
 */
package se.dravavia.tesapp.managers.gearlock;

import dagger.internal.Factory;
import javax.inject.Provider;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;

public final class GearLockOpenCommunicatorFactory implements Factory {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<RemoteActionSender> remoteActionSenderProvider;

  public GearLockOpenCommunicatorFactory(Provider<DataManager> dataManagerProvider,
      Provider<RemoteActionSender> remoteActionSenderProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.remoteActionSenderProvider = remoteActionSenderProvider;
  }

  @Override
  public final Object get() {
    // Each call asks both providers again and returns a new communicator, typed as Object because
    // Factory is implemented without a type argument.
    return new GearLockOpenCommunicator(dataManagerProvider.get(), remoteActionSenderProvider.get());
  }
}
