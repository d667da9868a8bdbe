/*
 * Routes lock requests to one of several handler sets chosen by LockDevice.type: ACE devices get
 * the Ace handlers, BT devices the Bt handlers, and any other type the GearLock handlers. Upgrades
 * are split two ways only, ACE versus everything else. openLock and closeLock first ask
 * BluetoothChecker and report CONNECTION_FAILED to the listener instead of dispatching when it
 * returns false; the other entry points dispatch directly. The Ace lock and settings handlers
 * exist only on API level 18 and above.
 */
package se.dravavia.tesapp.managers.lock;

import android.os.Build;

import javax.inject.Provider;

import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.managers.lockadapter.AceEvent;
import se.dravavia.tesapp.managers.lock.operation.LockOperation;
import se.dravavia.tesapp.managers.lock.operation.LockSettingsOperation;
import se.dravavia.tesapp.managers.lock.operation.UpgradeOperation;
import se.dravavia.tesapp.managers.ace.AceFirmwareUpgrade;
import se.dravavia.tesapp.managers.ace.AceLockOperation;
import se.dravavia.tesapp.managers.ace.AceSet;
import se.dravavia.tesapp.managers.lock.bt.session.BtLockManager;
import se.dravavia.tesapp.managers.lock.bt.session.BtLockUpgradeCommunicator;
import se.dravavia.tesapp.managers.lock.bt.session.BtSettingsManager;
import se.dravavia.tesapp.managers.gearlock.GearLockOpenCommunicator;
import se.dravavia.tesapp.managers.gearlock.GearLockSettingsCommunicator;
import se.dravavia.tesapp.util.BluetoothChecker;

/**
 * Wrapper of lock communication logic.
 */

public final class LockManager {

  private GearLockOpenCommunicator gearlockHandler;
  private BtLockManager btLockHandler;
  /**
   * Null below API level 18; selectHandler then returns null for ACE devices.
   */
  private AceLockOperation aceLockHandler;
  private GearLockSettingsCommunicator gearlockStateHandler;
  private BtSettingsManager btStateHandler;
  /**
   * Same API-level rule as aceLockHandler, seen through selectOperationHandler.
   */
  private AceSet aceStateHandler;
  private BluetoothChecker connectionChecker;
  private AceFirmwareUpgrade aceEventHandler;
  /**
   * Upgrade handler for every non-ACE device, BT and GEARLOCK alike.
   */
  private BtLockUpgradeCommunicator gearlockEventHandler;

  /**
   * The two Ace handlers come as Providers, so they are built only when the API level allows; the
   * rest arrive already built.
   */
  public LockManager(Provider<AceLockOperation> aceOperationProvider,
                     BtLockManager btSession,
                     Provider<AceSet> aceStateProvider,
                     BtSettingsManager btConfigHandler,
                     BluetoothChecker bluetoothChecker,
                     AceFirmwareUpgrade aceEventHandler,
                     BtLockUpgradeCommunicator gearlockEvent,
                     GearLockOpenCommunicator gearlockSession,
                     GearLockSettingsCommunicator gearlockConfig) {

    this.connectionChecker = bluetoothChecker;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      // Only on API level 18 or higher
      this.aceLockHandler = aceOperationProvider.get();
      this.aceStateHandler = aceStateProvider.get();
    }

    this.btLockHandler = btSession;
    this.btStateHandler = btConfigHandler;

    this.gearlockHandler = gearlockSession;
    this.gearlockStateHandler = gearlockConfig;

    this.aceEventHandler = aceEventHandler;
    this.gearlockEventHandler = gearlockEvent;
  }

  public LockOperation selectHandler(LockDevice lockDevice) {
    if (lockDevice.type == LockDevice.LockType.ACE) {
      return aceLockHandler;
    } else if (lockDevice.type == LockDevice.LockType.BT) {
      return btLockHandler;
    } else {
      // GEARLOCK, and a null type, land here.
      return gearlockHandler;
    }
  }

  public void openLock(Person person, LockDevice device, int operation, LockListener listener, LockInfo lockInfo) {
    // When this returns false, only onError(CONNECTION_FAILED) is called and no handler starts.
    if (!connectionChecker.ensureEnabled()) {
      listener.onError(LockError.CONNECTION_FAILED);
    } else {
      LockOperation handler = selectHandler(device);
      handler.start(person, device, operation, listener, lockInfo);
    }
  }

  public void closeLock(LockDevice lockDevice, LockInfo lockInfo, LockListener listener) {
    if (!connectionChecker.ensureEnabled()) {
      listener.onError(LockError.CONNECTION_FAILED);
    } else {
      // Starts the settings handler for the type, not the handler openLock uses.
      LockSettingsOperation handler = selectOperationHandler(lockDevice);
      handler.start(lockInfo, lockDevice, listener);
    }
  }

  public LockSettingsOperation selectOperationHandler(LockDevice device) {
    if (device.type == LockDevice.LockType.ACE) {
      return aceStateHandler;
    } else if (device.type == LockDevice.LockType.BT) {
      return btStateHandler;
    } else {
      return gearlockStateHandler;
    }
  }

  public void queueMessage(LockDevice device, AceEvent msg) {
    LockSettingsOperation handler = selectOperationHandler(device);
    // No Bluetooth check here, unlike openLock and closeLock.
    handler.sendConfig(msg);
  }

  public void runOperation(LockDevice device, int operation, LockListener listener) {
    LockSettingsOperation handler = selectOperationHandler(device);
    handler.init(operation, listener);
  }

  public UpgradeOperation selectStateHandler(LockDevice device) {
    if (device.type == LockDevice.LockType.ACE) {
      return aceEventHandler;
    } else {
      return gearlockEventHandler;
    }
  }

  public void reset(LockDevice device, boolean upgrade) {
    // false calls finish() on the open-lock handler; true calls onComplete() on the upgrade
    // handler, so reset(btDevice, true) reaches gearlockEventHandler.
    if (!upgrade) {
      LockOperation handler = selectHandler(device);
      handler.finish();
    } else {
      UpgradeOperation stateHandler = selectStateHandler(device);
      stateHandler.onComplete();
    }
  }

  /**
   * Plain int constants; AceLockMapper.toAceOperation accepts exactly these three.
   */
  public static final class OperationType {
    public static final int LOCK = 1;
    public static final int UNLOCK = 2;
    public static final int TOGGLE = 3;
    private static final int[] VALUES = new int[]{LOCK, UNLOCK, TOGGLE};

    public static int[] values() {
      // A clone, so callers cannot change the shared VALUES array.
      return (int[]) VALUES.clone();
    }

    protected OperationType() {
    }
  }
}
