/*
 * Dagger-style factory that builds a new RfidRegistrationPresenter on each get() from a
 * DataManager provider and a RemoteActionSender provider.
 */
package se.dravavia.tesapp.fragments.person;

import dagger.internal.Factory;
import javax.inject.Provider;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;

public final class RfidRegistrationPresenterFactory implements Factory {
  private final Provider<DataManager> dataManager;

  private final Provider<RemoteActionSender> rfidService;

  public RfidRegistrationPresenterFactory(
      Provider<DataManager> dataManager, Provider<RemoteActionSender> rfidService) {
    this.dataManager = dataManager;
    this.rfidService = rfidService;
  }

  @Override
  public Object get() {
    // Each call pulls fresh values from both providers; the result is typed as Object.
    return new RfidRegistrationPresenter(dataManager.get(), rfidService.get());
  }
}
