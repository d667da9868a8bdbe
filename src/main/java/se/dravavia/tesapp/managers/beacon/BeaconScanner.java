/*
 * Runs a BLE scan through the legacy BluetoothAdapter callback and keeps one Beacon per device in
 * scannedBeacons. Three self-reposting Handler loops fire once a second. The prune loop, while an
 * observer is set, marks entries lost after 5 s of silence and drops them after 60 s. The notify
 * loop hands the listener entries seen within 3 s, and the clear loop empties foundBeacons.
 * startScan must pass its BLE checks before scanning, and stopScan cancels both the scan and the
 * loops.
 */
package se.dravavia.tesapp.managers.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.log.Logger;

public final class BeaconScanner {
    public BeaconListener listener;
    public interface BeaconObserver {
    }
    BeaconObserver observer;
    private Context context;
    /**
     * Holds beacons first seen since the last clear-loop run, so it only ever contains sightings
     * from the current one-second window.
     */
    List<Beacon> foundBeacons = new ArrayList<>();
    /**
     * Master list of tracked beacons, one per address and lost state; entries persist until the
     * prune loop removes them.
     */
    List<Beacon> scannedBeacons = new ArrayList<>();
    /**
     * A Handler created without a Looper argument binds to the Looper of the thread running the
     * constructor, so all three loops run on that thread.
     */
    Handler clearHandler = new Handler();
    Runnable clearTask = new Runnable() {
        @Override public final void run() {
            foundBeacons.clear();
            // Re-posting itself keeps the loop alive; stopCallbacks breaks the cycle by removing
            // the pending post.
            clearHandler.postDelayed(clearTask, 1000);
        }
    };
    Handler pruneHandler = new Handler();
    Runnable pruneTask = new Runnable() {
        @Override public final void run() {
            // While observer is null the whole pass is skipped, but the loop still reschedules
            // itself.
            if (observer != null) {
                long now = System.currentTimeMillis();
                List<Beacon> missing = new ArrayList<>();
                for (Iterator<Beacon> iterator = scannedBeacons.iterator(); iterator.hasNext();) {
                    Beacon beacon = iterator.next();
                    // Example: a beacon last seen 6 s ago is flagged lost once, and at 61 s it is
                    // removed. Both checks run in the same pass, so an entry silent for over a
                    // minute can be flagged and removed together.
                    if (!beacon.lost && now - beacon.lastSeenMillis > 5000) {
                        beacon.lost = true;
                        missing.add(beacon);
                    }
                    if (now - beacon.lastSeenMillis > 60000) {
                        Logger.debug("Removing old beacon from scanned list: " + beacon);
                        Logger.debug("beacon.isLost()=" + beacon.lost);
                        Logger.debug("Scanned list size: " + scannedBeacons.size());
                        // Removing through the iterator avoids ConcurrentModificationException
                        // while walking the list.
                        iterator.remove();
                    }
                }
            }
            pruneHandler.postDelayed(pruneTask, 1000);
        }
    };
    Handler notifyHandler = new Handler();
    Runnable notifyTask = new Runnable() {
        @Override public final void run() {
            if (listener != null) {
                List<Beacon> notify = new ArrayList<>();
                for (Beacon beacon : scannedBeacons)
                    if (System.currentTimeMillis() - beacon.lastSeenMillis < 3000) {
                        notify.add(beacon);
                    }
                // The listener is called every second even when the list is empty, so it sees
                // beacons disappear.
                listener.onBeaconsUpdated(notify);
            }
            notifyHandler.postDelayed(notifyTask, 1000);
        }
    };

    public BeaconScanner(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.scanCallback = new ScanCallback() {
                @Override public final void onScanResult(int callbackType, ScanResult result) {
                    try {
                        BluetoothDevice device = result.getDevice();
                        int rssi = result.getRssi();
                        byte[] scanRecord = result.getScanRecord().getBytes();
                        Beacon beacon = new Beacon(device, rssi, scanRecord);
                        // contains and indexOf use Beacon.equals, so a match on address and lost
                        // flag is updated in place and the temporary Beacon is discarded.
                        if (scannedBeacons.contains(beacon)) {
                            Beacon scanned = scannedBeacons.get(scannedBeacons.indexOf(beacon));
                            scanned.rssi = beacon.rssi;
                            scanned.scanRecord = beacon.scanRecord;
                            scanned.lastSeenMillis = System.currentTimeMillis();
                            scanned.distanceFilter.add(scanned.estimateDistance());
                        } else {
                            scannedBeacons.add(beacon);
                            foundBeacons.add(beacon);
                        }
                    } catch (Exception e) {
                        Logger.warn("Problem adding beacon device (new API).");
                    }
                }
            };
        }
    }
    public final void startScan() throws Exception {
        Logger.debug("startScan() for Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT + " FORCE_OLD_BT_API=true");
        // A failed check throws a plain Exception with a message string; no scan starts and no
        // loop is posted.
        if (!isBluetoothLeSupported())
            throw new Exception("BluetoothIsNotSupport");
        if (!isBluetoothEnabled())
            throw new Exception("BluetoothIsNotEnabled");
        // Stopping first removes any pending loop posts, so calling startScan twice does not
        // double each loop's rate.
        stopScan();
        startLeScan();
        startCallbacks();
    }
    private void startCallbacks() {
        clearHandler.post(clearTask);
        pruneHandler.post(pruneTask);
        notifyHandler.post(notifyTask);

    }
    private void startLeScan() {
        // Registers legacyCallback, so sightings from this scan flow through onLeScan.
        BluetoothAdapter.getDefaultAdapter().startLeScan(legacyCallback);
    }
    public final void stopScan() {
        Logger.debug("stopScan() for Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT + " FORCE_OLD_BT_API=true");
        stopLeScan();
        stopCallbacks();

    }
    private void stopCallbacks() {
        clearHandler.removeCallbacks(clearTask);
        pruneHandler.removeCallbacks(pruneTask);
        notifyHandler.removeCallbacks(notifyTask);

    }
    private void stopLeScan() {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter ba = bm.getAdapter();
        // These guards let stopScan run even when no adapter is available.
        if (null != legacyCallback && null != ba) {
            ba.stopLeScan(legacyCallback);
        }
    }
    private boolean isBluetoothLeSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
    private boolean isBluetoothEnabled() {
        // Returns false when there is no context, rather than failing.
        if (null != context) {
            BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            return bm.getAdapter().isEnabled();
        }
        return false;
    }
    private ScanCallback scanCallback;
    private BluetoothAdapter.LeScanCallback legacyCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {
                // Only records with the expected prefix bytes at offsets 5..7 are treated as beacons.
                boolean minibeacon = scanRecord.length > 7 && scanRecord[5] == (byte) 0x4c && scanRecord[6] == (byte) 0x00 && scanRecord[7] == (byte) 0x02;
                if (minibeacon) {
                    Beacon beacon = new Beacon(device, rssi, scanRecord);
                    // A matched entry keeps its distance history: only its rssi, record and
                    // timestamp are replaced, and one new estimate is pushed into its filter.
                    if (scannedBeacons.contains(beacon)) {
                        Beacon scanned = scannedBeacons.get(scannedBeacons.indexOf(beacon));
                        scanned.rssi = beacon.rssi;
                        scanned.scanRecord = beacon.scanRecord;
                        scanned.lastSeenMillis = System.currentTimeMillis();
                        scanned.distanceFilter.add(scanned.estimateDistance());
                    } else {
                        scannedBeacons.add(beacon);
                        // A device seen for the first time goes into both lists, so it also
                        // appears in foundBeacons until the next clear.
                        foundBeacons.add(beacon);

                    }
                }
            } catch (Exception e) {
                Logger.warn("Problem adding beacon device (old API).");
            }
        }
    };
    public interface BeaconListener {
        void onBeaconsUpdated(List<Beacon> beacons);
    }
}
