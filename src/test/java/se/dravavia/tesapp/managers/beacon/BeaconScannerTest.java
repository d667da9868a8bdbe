package se.dravavia.tesapp.managers.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.devices.AceLockDevice;
import standin.devices.StaffBeacon;
import standin.devices.StandinBluetooth;

/** The staff-security beacon scan of BeaconService: which advertisements it takes for beacons, their battery and serial, and when it stops reporting one. */
@RunWith(RobolectricTestRunner.class)
public class BeaconScannerTest {

  @Test
  public void reportsBeaconsInRangeWithBatteryAndSerial() throws Exception {
    StandinBluetooth air = StandinBluetooth.install(RuntimeEnvironment.getApplication());
    StaffBeacon beacon = air.add(new StaffBeacon("C0:11:22:33:44:01", "4711"));
    beacon.batteryPercent = 37;
    air.add(new AceLockDevice("18:E2:88:00:00:31", "AAECAwQFBgcICQoLDA0ODw=="));
    List<List<Beacon>> reports = new ArrayList<>();
    BeaconScanner scanner = new BeaconScanner(RuntimeEnvironment.getApplication());
    scanner.listener = reports::add;
    scanner.startScan();
    air.startAdvertising();

    idle(3);
    List<Beacon> seen = reports.get(reports.size() - 1);
    assertEquals(1, seen.size());
    assertEquals(beacon.address, seen.get(0).device.getAddress());
    assertEquals(37, seen.get(0).scanRecord[37]);
    assertEquals("4711", seen.get(0).getSerialId());

    // Unseen for 3 s (wall-clock time, as the scanner counts it) it drops out of the reports; back in range it is
    // the same beacon again.
    beacon.inRange = false;
    idle(1);
    Thread.sleep(3100);
    idle(1);
    assertTrue(reports.get(reports.size() - 1).isEmpty());
    beacon.inRange = true;
    beacon.batteryPercent = 36;
    idle(2);
    assertEquals(36, reports.get(reports.size() - 1).get(0).scanRecord[37]);
    assertEquals(1, scanner.scannedBeacons.size());

    scanner.stopScan();
    air.stopAdvertising();
  }

  private static void idle(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }
}
