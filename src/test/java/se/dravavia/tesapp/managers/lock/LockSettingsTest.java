package se.dravavia.tesapp.managers.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.dravavia.android.network.dtos.LockDto.BatteryStatus;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.managers.lockadapter.AceEvent;
import standin.devices.AceLockDevice;
import standin.devices.BtLockDevice;
import standin.devices.GearLockDevice;

/** The lock settings path of installation: LockManager.closeLock reads the lock, queueMessage writes it back. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest extends LockTestSupport {

  @Test
  public void aceSettingsAreReadAndWritten() {
    AceLockDevice ace = air.add(new AceLockDevice("18:E2:88:00:00:11", KEY));
    ace.productType = AceLockDevice.TYPE_ACE_MED;
    LockInfo lock = storeLock(ace.address, 5, KEY);
    LockDevice device = device(lock, LockDevice.LockType.ACE);

    Recorder session = new Recorder();
    locks.closeLock(device, lock, session);
    awaitEvent(session, "settings");
    assertEquals(5, session.settings.getTimeout());
    assertEquals(AceEvent.AudioVolume.LOW, session.settings.getAudioVolume());
    assertEquals("CareLock Med", lock.getDeviceName());
    assertEquals(8, lock.getDeviceType());
    assertEquals(ace.serialNumber, lock.getSerialNumber());
    assertEquals("H2_S1.0_NEC0.0.0_BC0.0.0", lock.getInstalledFirmwareVersion());

    session.settings.setTimeout(12);
    session.settings.setAudioVolume(AceEvent.AudioVolume.HIGH);
    locks.queueMessage(device, session.settings);
    awaitEvent(session, "locked");
    assertEquals(12, ace.setting(12));
    assertEquals(2, ace.setting(2));
  }

  @Test
  public void btSettingsAreReadAndWritten() {
    BtLockDevice bt = air.add(new BtLockDevice("18:E2:88:00:00:12", KEY));
    bt.config.lockType = 3;
    bt.timing.holdTimeUnlock = 500;
    bt.batteryMillivolts = 6900;
    LockInfo lock = storeLock(bt.address, 1, KEY);
    LockDevice device = device(lock, LockDevice.LockType.BT);

    Recorder session = new Recorder();
    locks.closeLock(device, lock, session);
    awaitEvent(session, "settings");
    assertEquals(5, session.settings.getTimeout());
    idle();
    assertEquals("CareLock ASSA 2000", lock.getDeviceName());
    assertEquals(BatteryStatus.Low, lock.getBattStatus());
    assertEquals(6900, lock.getBattLevel());

    session.settings.setTimeout(8);
    session.settings.setAudioVolume(AceEvent.AudioVolume.OFF);
    locks.queueMessage(device, session.settings);
    awaitEvent(session, "locked");
    assertEquals(800, bt.timing.holdTimeUnlock);
    assertFalse(bt.config.isSoundEnabled);
  }

  @Test
  public void gearSettingsAreReadAndWritten() {
    GearLockDevice gear = air.add(new GearLockDevice("00:11:22:00:00:13", new byte[]{1, 2, 3}));
    gear.batteryMillivolts = 2400;
    LockInfo lock = storeLock(gear.address, 1001, GearLockDevice.tbdnKey("K", new byte[]{1, 2, 3}));
    LockDevice device = device(lock, LockDevice.LockType.GEARLOCK);

    Recorder session = new Recorder();
    locks.closeLock(device, lock, session);
    awaitEvent(session, "settings");
    idle();
    assertEquals("GearLock", lock.getDeviceName());
    assertEquals("105", lock.getInstalledFirmwareVersion());
    assertEquals(BatteryStatus.Low, lock.getBattStatus());

    session.settings.setTimeout(9);
    locks.queueMessage(device, session.settings);
    awaitEvent(session, "locked");
    assertEquals(9, gear.holdTimeSeconds);
  }

  @Test
  public void gearSettingsTheLockRefusesAreReportedAsAnError() {
    GearLockDevice gear = air.add(new GearLockDevice("00:11:22:00:00:13", new byte[]{1, 2, 3}));
    gear.settingsLocked = true;
    LockInfo lock = storeLock(gear.address, 1001, GearLockDevice.tbdnKey("K", new byte[]{1, 2, 3}));
    LockDevice device = device(lock, LockDevice.LockType.GEARLOCK);

    Recorder session = new Recorder();
    locks.closeLock(device, lock, session);
    awaitEvent(session, "settings");
    session.settings.setTimeout(9);
    locks.queueMessage(device, session.settings);
    awaitEvent(session, "error CONNECTION_FAILED");
    assertEquals(5, gear.holdTimeSeconds);
  }

  /** The settings screen's scan (LockScanner.startScanning) ends with onScanStopped when it finds no lock, also after one that found it. */
  @Test
  public void aScanThatFindsNoLockEndsAfterOneThatFoundIt() {
    AceLockDevice ace = air.add(new AceLockDevice("18:E2:88:00:00:07", KEY));
    LockInfo lock = storeLock(ace.address, 5, KEY);
    LockScanner scanner = newScanner();
    List<String> heard = Collections.synchronizedList(new ArrayList<>());
    LockScanner.ScanCallback2 callback = new LockScanner.ScanCallback2() {
      @Override public void onScanStopped() { heard.add("stopped"); }
      @Override public void onDevicesFound(List<LockDevice> devices) { heard.add("devices"); }
      @Override public void onDeviceFound(LockDevice device) { heard.add("device"); }
    };

    air.startAdvertising();
    scanner.startScanning(callback, lock);
    await("the lock found", () -> heard.contains("device"));
    air.stopAdvertising();
    scanner.startScanning(callback, lock);
    await("the end of the scan that finds nothing", () -> heard.contains("stopped"));
    assertEquals(List.of("device", "stopped"), heard);
  }
}
