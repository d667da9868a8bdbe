/*
 * Dagger Factory that builds a new LockManager on every get(). Seven providers are resolved on
 * each call and their results passed in. The Ace lock and settings providers are passed
 * unresolved, so LockManager decides by API level whether to build them.
 */
package se.dravavia.tesapp.managers.lock;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.dravavia.tesapp.managers.ace.AceFirmwareUpgrade;
import se.dravavia.tesapp.managers.ace.AceLockOperation;
import se.dravavia.tesapp.managers.ace.AceSet;
import se.dravavia.tesapp.managers.lock.bt.session.BtLockManager;
import se.dravavia.tesapp.managers.lock.bt.session.BtLockUpgradeCommunicator;
import se.dravavia.tesapp.managers.lock.bt.session.BtSettingsManager;
import se.dravavia.tesapp.managers.gearlock.GearLockOpenCommunicator;
import se.dravavia.tesapp.managers.gearlock.GearLockSettingsCommunicator;
import se.dravavia.tesapp.util.BluetoothChecker;

public final class LockManagerProvider implements Factory {
  /**
   * Passed to LockManager unresolved, like aceStateProvider.
   */
  private final Provider<AceLockOperation> aceOpProvider;
  private final Provider<BtLockManager> btOpProvider;

  private final Provider<AceSet> aceStateProvider;
  private final Provider<BtSettingsManager> btStateProvider;

  private final Provider<BluetoothChecker> connectionProvider;
  private final Provider<AceFirmwareUpgrade> aceEventProvider;
  private final Provider<BtLockUpgradeCommunicator> btEventProvider;
  /**
   * Supplies the GearLockOpenCommunicator that LockManager keeps as gearlockHandler.
   */
  private final Provider<GearLockOpenCommunicator> aceConfigProvider;
  private final Provider<GearLockSettingsCommunicator> gearlockConfigProvider;

  public LockManagerProvider(Provider<AceLockOperation> lockOperationProvider,
                             Provider<BtLockManager> btSessionProvider,
                             Provider<AceSet> configProvider,
                             Provider<BtSettingsManager> btConfigProvider,
                             Provider<BluetoothChecker> connectionCheckerProvider,
                             Provider<AceFirmwareUpgrade> aceEventProvider,
                             Provider<BtLockUpgradeCommunicator> btEventProvider,
                             Provider<GearLockOpenCommunicator> aceSessionProvider,
                             Provider<GearLockSettingsCommunicator> gearlockConfigProvider) {
    // Only stores the providers; nothing is resolved until get(), so construction never builds a
    // handler.
    this.aceOpProvider = lockOperationProvider;
    this.btOpProvider = btSessionProvider;

    this.aceStateProvider = configProvider;
    this.btStateProvider = btConfigProvider;

    this.connectionProvider = connectionCheckerProvider;

    this.aceEventProvider = aceEventProvider;
    this.btEventProvider = btEventProvider;
    this.aceConfigProvider = aceSessionProvider;
    this.gearlockConfigProvider = gearlockConfigProvider;
  }

  @Override
  public final Object get() {
    // Arguments follow LockManager's constructor order: the Ace providers go in the first and
    // third slots, and built objects go everywhere else.
    LockManager manager = new LockManager(aceOpProvider,
        btOpProvider.get(),
        aceStateProvider,
        btStateProvider.get(),
        connectionProvider.get(),
        aceEventProvider.get(),
        btEventProvider.get(),
        aceConfigProvider.get(),
        gearlockConfigProvider.get());
    // Returned as Object because Factory is used as a raw type here.
    return manager;
  }
}
