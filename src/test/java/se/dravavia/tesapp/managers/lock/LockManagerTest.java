package se.dravavia.tesapp.managers.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.android.ble.settings.AccessRight;
import se.dravavia.android.ble.settings.Weekday;
import se.dravavia.android.network.dtos.LockDto.BatteryStatus;
import standin.devices.AceLockDevice;
import standin.devices.BtLockDevice;
import standin.devices.GearLockDevice;

/** Lock and unlock through LockManager.openLock, as LockAssistant drives it after the lock list's scan, against the lock stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LockManagerTest extends LockTestSupport {

  private static final String OTHER_KEY = "DwwNDgsKCQgHBgUEAwIBAA==";

  @Test
  public void aceLockUnlocksAndLocks_andRefusesAWrongKey() {
    AceLockDevice ace = air.add(new AceLockDevice("18:E2:88:00:00:01", KEY));
    ace.batteryStatus = AccessRight.BATTERY_LOW;
    LockInfo lock = storeLock(ace.address, 5, KEY);
    LockDevice device = scanFor(lock);

    // The lock's low battery reaches the user (event 1) and the stored lock.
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
    LockInfo lock = storeLock(bt.address, 1, KEY);
    LockDevice device = scanFor(lock);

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
  public void gearLockOpens_refusesAWrongKey_andLetsGoOfTheLink() {
    byte[] secret = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC};
    GearLockDevice gear = air.add(new GearLockDevice("00:11:22:00:00:03", secret));
    LockInfo lock = storeLock(gear.address, 1001, GearLockDevice.tbdnKey("K1", secret));
    LockDevice device = scanFor(lock);

    Set<Thread> before = Thread.getAllStackTraces().keySet();
    Recorder open = new Recorder();
    locks.openLock(null, device, LockManager.OperationType.UNLOCK, open, lock);
    awaitEvent(open, "event 0");
    assertEquals(1, gear.openCount());
    assertEquals("K1", gear.lastOpenMessage());
    // The session ends once the lock has answered: its disconnect returns.
    awaitThreadsLeave(before, "GearLockOpenCommunicator.openWithKeys");

    gear.setSecret(new byte[]{1, 2, 3, 4, 5, 6});
    Recorder refused = new Recorder();
    locks.openLock(null, device, LockManager.OperationType.UNLOCK, refused, lock);
    awaitEvent(refused, "error INVALID_KEYS");
    assertEquals(1, gear.refusedOpenCount());

    // After the refusal the link to this lock is closed: the next Gear lock is reached, not this one.
    GearLockDevice next = air.add(new GearLockDevice("00:11:22:00:00:07", secret));
    LockInfo nextLock = storeLock(next.address, 1001, GearLockDevice.tbdnKey("K2", secret));
    Recorder second = new Recorder();
    LockDevice nextDevice = device(nextLock, LockDevice.LockType.GEARLOCK);
    locks.openLock(null, nextDevice, LockManager.OperationType.UNLOCK, second, nextLock);
    awaitEvent(second, "event 0");
    assertEquals(1, next.openCount());
  }

  @Test
  public void failedLockActionsReachTheUserByKind() {
    AceLockDevice ace = air.add(new AceLockDevice("18:E2:88:00:00:04", KEY));
    LockInfo aceLock = storeLock(ace.address, 5, KEY);
    LockDevice aceDevice = device(aceLock, LockDevice.LockType.ACE);
    assertEquals("error BATTERY_DEAD", open(aceDevice, aceLock, () -> ace.batteryStatus = AccessRight.BATTERY_EMPTY));
    assertEquals("error DOOR_OPEN_ERROR", open(aceDevice, aceLock, () -> {
      ace.batteryStatus = AccessRight.BATTERY_OK;
      ace.failNextAction(Weekday.CODE_11);
    }));
    assertEquals("error SECURE_LOCK_FAILED", open(aceDevice, aceLock, () -> ace.failNextAction(Weekday.CODE_8)));
    assertEquals("error HARDWARE_ERROR", open(aceDevice, aceLock, () -> ace.failNextAction(Weekday.CODE_2)));
    // A key whose validity ended long ago.
    LockInfo expired = storeLock("18:E2:88:00:00:05", 5, KEY, VALID_FROM + 60);
    AceLockDevice ace2 = air.add(new AceLockDevice("18:E2:88:00:00:05", KEY));
    assertEquals("error EXPIRED_KEYS", open(device(expired, LockDevice.LockType.ACE), expired, () -> { }));
    assertTrue(ace2.locked);

    BtLockDevice bt = air.add(new BtLockDevice("18:E2:88:00:00:06", KEY));
    LockInfo btLock = storeLock(bt.address, 1, KEY);
    assertEquals("error BATTERY_DEAD",
        open(device(btLock, LockDevice.LockType.BT), btLock, () -> bt.batteryMillivolts = 6000));
  }

  /** Unlocks after {@code before} and returns the last thing the listener heard. */
  private String open(LockDevice device, LockInfo lock, Runnable before) {
    before.run();
    Recorder recorder = new Recorder();
    locks.openLock(null, device, LockManager.OperationType.UNLOCK, recorder, lock);
    await("an error or event from the lock code",
        () -> recorder.events().stream().anyMatch(e -> e.startsWith("error") || e.startsWith("event")));
    List<String> events = recorder.events();
    return events.isEmpty() ? "nothing" : events.get(events.size() - 1);
  }
}
