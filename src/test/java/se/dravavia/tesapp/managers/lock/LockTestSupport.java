package se.dravavia.tesapp.managers.lock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import io.realm.RealmList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.actions.DtoMapper;
import se.dravavia.tesapp.component.ApplicationComponent;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.managers.lockadapter.AceEvent;
import se.dravavia.tesapp.tesrest.model.generaldata.LockDto;
import se.dravavia.tesapp.tesrest.model.generaldata.TBDNDto;
import se.dravavia.tesapp.testing.TestApp;
import se.dravavia.tesapp.util.BluetoothChecker;
import standin.devices.StandinBluetooth;
import standin.devices.StandinBluetoothDeviceShadow;

/**
 * What the lock tests start from: the lock stand-ins' air (StandinBluetooth with its RFCOMM glue) and the
 * app's LockManager; lock records as the server's lock list gives them, and a listener that writes down
 * what the lock code reports.
 */
@Config(shadows = StandinBluetoothDeviceShadow.class)
abstract class LockTestSupport {

  /** A key the lock stand-ins accept when told to. */
  static final String KEY = "AAECAwQFBgcICQoLDA0ODw==";

  /** Seconds since 1970 of 2001-01-01 and 2033-05-18: a key that is valid now. */
  static final int VALID_FROM = 978307200, VALID_UNTIL = 2000000000;

  StandinBluetooth air;
  LockManager locks;

  @Before
  public void installAir() {
    air = StandinBluetooth.install(RuntimeEnvironment.getApplication());
    locks = TESApp.getComponent().getDataSyncManager();
  }

  /** Stores the lock as ServerDataLoader does from the lock list (DtoMapper, session realm) and returns the stored record. */
  static LockInfo storeLock(String address, int deviceType, String tbdnKey) {
    return storeLock(address, deviceType, tbdnKey, VALID_UNTIL);
  }

  static LockInfo storeLock(String address, int deviceType, String tbdnKey, int validUntil) {
    DataManager data = TESApp.getComponent().getDataManager();
    if (!data.isUsable()) {
      data.setSessionRealm("anna", "P1");
    }
    LockDto dto = new LockDto();
    dto.deviceAddress = address.replace(":", "");
    dto.serialNumber = "SN-" + dto.deviceAddress;
    dto.location = "Storgatan 1";
    dto.deviceType = deviceType;
    dto.installationType = 1;
    dto.battStatus = LockDto.BatteryStatus.OK;
    dto.personIds = Collections.emptyList();
    dto.tbdn = new TBDNDto();
    dto.tbdn.tbdnk = tbdnKey;
    dto.tbdn.address = dto.deviceAddress;
    dto.tbdn.validFromSeconds = VALID_FROM;
    dto.tbdn.validUntilSeconds = validUntil;
    TESApp.getComponent().getRealmFactory().sessionTransaction(realm ->
        realm.copyToRealmOrUpdate(DtoMapper.toLockInfo(dto, "1.0", "1.0", new RealmList<>(), null)));
    return data.getLock(dto.deviceAddress);
  }

  /** The device the app's LockScanner makes for a known lock. */
  static LockDevice device(LockInfo lock, LockDevice.LockType type) {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    String address = lock.getDeviceAddress().replaceAll("(..)(?!$)", "$1:");
    return new LockDevice(adapter.getRemoteDevice(address), type, lock.getDeviceAddress(), -60, false);
  }

  /** A LockScanner as the app's LockScannerFactory builds one: the default adapter, the app's data manager. */
  static LockScanner newScanner() {
    ApplicationComponent app = TESApp.getComponent();
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    return new LockScanner(RuntimeEnvironment.getApplication(), adapter, app.getDataManager(),
        new BluetoothChecker(app.getViewFactory(), adapter));
  }

  /** Scans as the lock list does (LockScanner.startScanForLocks, real-time timer) until the lock is nearby. */
  static LockDevice scanFor(LockInfo lock) {
    LockScanner scanner = newScanner();
    scanner.startScanForLocks(() -> { }, null);
    StandinBluetooth.current().startAdvertising();
    try {
      await("the lock scan finding " + lock.getDeviceAddress(), () -> scanner.findDevice(lock) != null);
      return scanner.findDevice(lock);
    } finally {
      scanner.stopScanning();
      StandinBluetooth.current().stopAdvertising();
    }
  }

  /** Waits until the listener heard what is asked. */
  static void awaitEvent(Recorder recorder, String event) {
    await(event + " from the lock code", () -> recorder.events().contains(event));
  }

  /**
   * TestApp.await with the main looper (the app's data manager thread) and its clock run on 20 ms each
   * round (the lock code's timeouts), while real time runs for the lock code's worker threads.
   */
  static void await(String what, BooleanSupplier condition) {
    TestApp.await(what, condition, LockTestSupport::idle);
  }

  /** Runs what the main looper has due in the next 20 ms. */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
  }

  /** Waits at most 5 s until no thread started after {@code before} runs inside the method ("Class.method"). */
  static void awaitThreadsLeave(Set<Thread> before, String method) {
    long end = System.currentTimeMillis() + 5000;
    while (inside(before, method)) {
      if (System.currentTimeMillis() > end) {
        fail("a thread of the lock code is still in " + method);
      }
      TestApp.sleep(50);
    }
  }

  private static boolean inside(Set<Thread> before, String method) {
    for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
      if (before.contains(thread.getKey())) {
        continue;
      }
      for (StackTraceElement frame : thread.getValue()) {
        if (method.equals(frame.getClassName().replaceAll(".*\\.", "") + "." + frame.getMethodName())) {
          return true;
        }
      }
    }
    return false;
  }

  /** A LockListener (the UI's side) that writes down each callback. */
  static final class Recorder implements LockListener {
    private final List<String> events = new ArrayList<>();
    volatile LockInfo info;
    volatile AceEvent settings;

    synchronized List<String> events() {
      return new ArrayList<>(events);
    }

    private synchronized void add(String event) {
      events.add(event);
    }

    @Override public void onConnected() { add("connected"); }
    @Override public void onUnlocked() { add("unlocked"); }
    @Override public void onLocked() { add("locked"); }
    @Override public void onDisconnected() { add("disconnected"); }
    @Override public void onError(LockError error) { add("error " + error); }
    @Override public void onLockInfo(LockInfo info) { this.info = info; add("info"); }
    @Override public void onMessage(AceEvent ace) { settings = ace; add("settings"); }
    @Override public void onTimeout() { add("timeout"); }
    @Override public void onEvent(short event) { add("event " + event); }
  }
}
