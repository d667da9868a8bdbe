package se.dravavia.tesapp.managers.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.actions.DataSaver;
import se.dravavia.tesapp.component.ApplicationComponent;
import se.dravavia.tesapp.data.models.FirmwareSignature;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.fragments.firmware.FirmwareUpgradePresenter;
import se.dravavia.tesapp.tesrest.model.generaldata.FirmwareVersionDto;
import standin.devices.AceLockDevice;
import standin.devices.BtLockDevice;

/** Firmware upgrade of an ACE lock as the firmware screen starts it (LockManager.selectStateHandler(device).start), and of a BT lock from that screen's presenter. */
@RunWith(RobolectricTestRunner.class)
public class LockUpgradeTest extends LockTestSupport {

  @Test
  public void aceUpgradeSendsTheImageAndReportsProgressTo100_andTheUpgradedLockIsNotOfferedItAgain() {
    AceLockDevice ace = air.add(new AceLockDevice("18:E2:88:00:00:21", KEY));
    ace.firmwareAfterUpgrade = "2:1.1";
    ace.necAfterUpgrade = "0.0.1";
    LockInfo lock = storeLock(ace.address, 5, KEY);
    byte[] image = new byte[1000];
    new Random(5).nextBytes(image);
    ApplicationComponent app = TESApp.getComponent();
    app.getDataManager().setRecommendedFirmwareVersion(lock, "H2_S1.1_NEC0.0.1_BC0.0.0");
    FirmwareVersionDto firmware = new FirmwareVersionDto();
    firmware.version = lock.getRecommendedFirmwareVersion();
    firmware.checksum = "0";
    firmware.data = Base64.getEncoder().encodeToString(image);
    new DataSaver(app.getRealmFactory(), app.getNetworkManager()).saveFirmwareVersion(firmware);

    Progress progress = new Progress();
    LockDevice device = device(lock, LockDevice.LockType.ACE);
    locks.selectStateHandler(device).start(lock, progress, device);
    await("the upgrade's end", () -> progress.done);
    idle();

    assertTrue(progress.succeeded);
    assertEquals(100, (int) progress.percent.get(progress.percent.size() - 1));
    assertEquals(10, progress.percent.size());
    assertArrayEquals(image, ace.firmwareImage());
    assertFalse(ace.isUpgradeTarget());
    assertEquals("H2_S1.1_NEC0.0.1_BC0.0.0", lock.getInstalledFirmwareVersion());

    // The next unlock stores the version the lock reports, and the upgrade is not offered again.
    Recorder unlock = new Recorder();
    locks.openLock(null, scanFor(lock), LockManager.OperationType.UNLOCK, unlock, lock);
    awaitEvent(unlock, "event 0");
    idle();
    assertEquals("H2_S1.1_NEC0.0.1_BC0.0.0", lock.getInstalledFirmwareVersion());
    assertNull(lock.upgradeLockAddress());
  }

  @Test
  public void btUpgradeFromTheFirmwareScreenInstallsTheImageWithTheLocksSignature() {
    BtLockDevice bt = air.add(new BtLockDevice("18:E2:88:00:00:02", KEY));
    LockInfo lock = storeLock(bt.address, 1, KEY);
    ApplicationComponent app = TESApp.getComponent();
    String version = "H1793_S1793_NEC0.9.6_BC2.1.0";
    app.getDataManager().setRecommendedFirmwareVersion(lock, version);
    byte[] image = new byte[300];
    new Random(1).nextBytes(image);
    FirmwareVersionDto firmware = new FirmwareVersionDto();
    firmware.version = version;
    firmware.checksum = "2";
    firmware.data = Base64.getEncoder().encodeToString(image);
    new DataSaver(app.getRealmFactory(), app.getNetworkManager()).saveFirmwareVersion(firmware);
    FirmwareSignature signature = new FirmwareSignature(); // as ServerDataLoader stores the lock list's signature
    signature.setDeviceAddress(lock.getDeviceAddress());
    signature.setSignature(KEY);
    app.getRealmFactory().sessionTransaction(realm -> realm.copyToRealmOrUpdate(signature));

    LockScanner scanner = newScanner();
    FirmwareUpgradePresenter screen = new FirmwareUpgradePresenter(locks, app.getDataManager(), scanner, null);
    screen.setName(lock.getDeviceAddress());
    screen.saveProfile();
    await("the upgrade's success", () -> version.equals(lock.getInstalledFirmwareVersion()));

    assertArrayEquals(image, bt.installedImage());
    assertArrayEquals(Base64.getDecoder().decode(KEY), bt.imageSignature());
  }

  @Test
  public void theLockListsScanGoesOnAfterTheFirmwareScreenFoundItsAceLock() {
    AceLockDevice ace = air.add(new AceLockDevice("18:E2:88:00:00:21", KEY));
    LockInfo aceLock = storeLock(ace.address, 5, KEY);
    LockScanner scanner = newScanner();
    scanner.startScanForLocks(() -> { }, null); // the lock list's scan
    air.startAdvertising();
    try {
      AtomicBoolean found = new AtomicBoolean();
      scanner.findLock((ok, address, device) -> found.set(ok), aceLock.getDeviceAddress()); // as saveProfile searches
      await("findLock finding the ACE lock", found::get);
      LockInfo btLock = storeLock(air.add(new BtLockDevice("18:E2:88:00:00:02", KEY)).address, 1, KEY);
      await("the lock list's scan seeing the BT lock", () -> scanner.findDevice(btLock) != null);
    } finally {
      scanner.stopScanning();
      air.stopAdvertising();
    }
  }

  /** The firmware screen's side: progress in percent, then success or failure. */
  static final class Progress implements ScanEventListener {
    final List<Integer> percent = new ArrayList<>();
    volatile boolean done, succeeded;

    @Override public void onScanStarted() { succeeded = true; done = true; }
    @Override public void onScanCancelled() { }
    @Override public void onScanFinished() { done = true; }
    @Override public void onScanError(int percent) { this.percent.add(percent); }
  }
}
