package se.dravavia.tesapp.managers.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static se.dravavia.tesapp.managers.lock.LockTestSupport.awaitEvent;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.managers.lock.LockTestSupport.Recorder;
import se.dravavia.android.ble.settings.AccessRight;
import se.dravavia.android.network.dtos.LockDto.BatteryStatus;
import standin.devices.AceLockDevice;
import standin.devices.BtLockDevice;
import standin.devices.GearLockDevice;
import standin.devices.StandinBluetooth;
import standin.devices.StandinBluetoothDeviceShadow;

/** Lock and unlock through LockManager.openLock, as LockAssistant drives it, against the lock stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandinBluetoothDeviceShadow.class)
public class LockManagerTest {

  private static final String KEY = "AAECAwQFBgcICQoLDA0ODw==";
  private static final String OTHER_KEY = "DwwNDgsKCQgHBgUEAwIBAA==";

  private StandinBluetooth air;
  private LockManager locks;

  @Before
  public void setUp() {
    air = StandinBluetooth.install(RuntimeEnvironment.getApplication());
    locks = TESApp.getComponent().getDataSyncManager();
  }

  @Test
  public void aceLockUnlocksAndLocks_andRefusesAWrongKey() {
    AceLockDevice ace = air.add(new AceLockDevice("18:E2:88:00:00:01", KEY));
    ace.batteryStatus = AccessRight.BATTERY_LOW;
    LockInfo lock = LockTestSupport.storeLock(ace.address, 5, KEY);
    LockDevice device = LockTestSupport.device(lock, LockDevice.LockType.ACE);

    Recorder unlock = new Recorder();
    locks.openLock(null, device, LockManager.OperationType.UNLOCK, unlock, lock);
    awaitEvent(unlock, "event 1");
    assertFalse(ace.locked);
    assertEquals(BatteryStatus.Low, lock.getBattStatus());

    Recorder lockIt = new Recorder();
    locks.openLock(null, device, LockManager.OperationType.LOCK, lockIt, lock);
    awaitEvent(lockIt, "event 1");
    assertTrue(ace.locked);

    ace.clearKeys();
    ace.acceptKey(OTHER_KEY);
    Recorder refused = new Recorder();
    locks.openLock(null, device, LockManager.OperationType.UNLOCK, refused, lock);
    awaitEvent(refused, "error INVALID_KEYS");
    assertTrue(ace.locked);
    assertEquals(2, ace.actionCount());
  }

  @Test
  public void btLockUnlocksAndLocks_andRefusesAWrongKey() {
    BtLockDevice bt = air.add(new BtLockDevice("18:E2:88:00:00:02", KEY));
    LockInfo lock = LockTestSupport.storeLock(bt.address, 1, KEY);
    LockDevice device = LockTestSupport.device(lock, LockDevice.LockType.BT);

    Recorder unlock = new Recorder();
    locks.openLock(null, device, LockManager.OperationType.UNLOCK, unlock, lock);
    awaitEvent(unlock, "event 0");
    assertFalse(bt.locked);

    Recorder lockIt = new Recorder();
    locks.openLock(null, device, LockManager.OperationType.LOCK, lockIt, lock);
    awaitEvent(lockIt, "event 0");
    assertTrue(bt.locked);
    assertEquals(2, bt.loginCount());

    bt.clearKeys();
    bt.acceptKey(OTHER_KEY);
    Recorder refused = new Recorder();
    locks.openLock(null, device, LockManager.OperationType.UNLOCK, refused, lock);
    awaitEvent(refused, "error INVALID_KEYS");
    assertTrue(bt.locked);
  }

  @Test
  public void gearLockOpens_andRefusesAWrongKey() {
    byte[] secret = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC};
    GearLockDevice gear = air.add(new GearLockDevice("00:11:22:00:00:03", secret));
    LockInfo lock = LockTestSupport.storeLock(gear.address, 1001, GearLockDevice.tbdnKey("K1", secret));
    LockDevice device = LockTestSupport.device(lock, LockDevice.LockType.GEARLOCK);

    Set<Thread> before = Thread.getAllStackTraces().keySet();
    Recorder open = new Recorder();
    locks.openLock(null, device, LockManager.OperationType.UNLOCK, open, lock);
    awaitEvent(open, "event 0");
    assertEquals(1, gear.openCount());
    assertEquals("K1", gear.lastOpenMessage());
    // The session ends once the lock has answered: its disconnect returns.
    LockTestSupport.awaitThreadsLeave(before, "GearLockOpenCommunicator.openWithKeys");

    gear.setSecret(new byte[]{1, 2, 3, 4, 5, 6});
    Recorder refused = new Recorder();
    locks.openLock(null, device, LockManager.OperationType.UNLOCK, refused, lock);
    awaitEvent(refused, "error INVALID_KEYS");
    assertEquals(1, gear.refusedOpenCount());
  }
}
