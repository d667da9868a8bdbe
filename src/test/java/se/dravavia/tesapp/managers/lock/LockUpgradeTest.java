package se.dravavia.tesapp.managers.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.actions.DataSaver;
import se.dravavia.tesapp.component.ApplicationComponent;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.tesrest.model.generaldata.FirmwareVersionDto;
import standin.devices.AceLockDevice;

/** Firmware upgrade of an ACE lock, as the firmware screen starts it: LockManager.selectStateHandler(device).start. */
@RunWith(RobolectricTestRunner.class)
public class LockUpgradeTest extends LockTestSupport {

  @Test
  public void aceUpgradeSendsTheImageAndReportsProgressTo100() {
    AceLockDevice ace = air.add(new AceLockDevice("18:E2:88:00:00:21", KEY));
    LockInfo lock = storeLock(ace.address, 5, KEY);
    byte[] image = new byte[1000];
    new Random(5).nextBytes(image);
    ApplicationComponent app = TESApp.getComponent();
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
    assertEquals("1.0", lock.getInstalledFirmwareVersion());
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
