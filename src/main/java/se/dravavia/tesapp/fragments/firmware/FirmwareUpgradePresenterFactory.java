/*
 * Builds a new FirmwareUpgradePresenter on each get call. It pulls each of the four dependencies
 * from its Provider at that moment and passes them in the constructor's order: lock manager, data
 * manager, scanner and navigator. As a Dagger Factory, it lets the injection graph create
 * presenters on demand.
 */
package se.dravavia.tesapp.fragments.firmware;

import javax.inject.Provider;

import dagger.internal.Factory;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.lock.LockManager;
import se.dravavia.tesapp.managers.lock.LockScanner;
import se.dravavia.tesapp.managers.navigation.Navigator;

public final class FirmwareUpgradePresenterFactory implements Factory<FirmwareUpgradePresenter> {
  private final Provider<LockManager> lockManagerProvider;

  private final Provider<DataManager> dataManagerProvider;

  private final Provider<LockScanner> scannerProvider;

  private final Provider<Navigator> dialogManagerProvider;

  public FirmwareUpgradePresenterFactory(
      Provider<LockManager> lockManagerProvider,
      Provider<DataManager> dataManagerProvider,
      Provider<LockScanner> scannerProvider,
      Provider<Navigator> dialogManagerProvider) {
    this.lockManagerProvider = lockManagerProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.scannerProvider = scannerProvider;
    this.dialogManagerProvider = dialogManagerProvider;
  }

  @Override
  public FirmwareUpgradePresenter get() {
    // Providers are resolved on every call, so whether two presenters share a dependency depends
    // on how that provider is scoped.
    return new FirmwareUpgradePresenter(
        lockManagerProvider.get(),
        dataManagerProvider.get(),
        scannerProvider.get(),
        dialogManagerProvider.get());
  }
}
