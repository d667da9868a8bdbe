package se.dravavia.tesapp.managers.lock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import se.dravavia.android.ble.BeaconScanner;
import se.dravavia.android.ble.DeviceScanListener;
import se.dravavia.android.ble.settings.DeviceType;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.managers.bt.DeviceScanner;
import se.dravavia.tesapp.managers.bt.ScanListener;
import se.dravavia.tesapp.util.BluetoothChecker;
import se.dravavia.tesapp.util.ViewUtils;

/**
 * A class for scanning for and maintaining the list of available locks
 */
@SuppressWarnings("ConstantConditions")
public final class LockScanner {

    /**
     * A callback for when a nearby lock has been found
     */
    public interface LockFoundListener {
        /**
         * Notifies when the device has been found
         * @param found true if the lock was found, false if the search timed out
         * @param deviceId the device ID
         * @param device the device
         */
        void lockFound(boolean found, String deviceId, LockDevice device);
    }

    /**
     * A callback for when the list of available locks changes
     */
    public interface LockListListener {
        /**
         * Notifies when the device list has changed
         */
        void onDeviceListChanged();
    }

    /**
     * Callback for startScanning. onDeviceFound fires for the first device reported straight away,
     * and the scan then stops. onDevicesFound delivers the deferred devices when the scan stops.
     * onScanStopped fires only if the scan reported no device.
     */
    public interface ScanCallback2 {
        void onScanStopped();
        void onDevicesFound(List<LockDevice> devices);
        void onDeviceFound(LockDevice device);
    }

    /**
     * Changed only on the main thread while holding its own monitor, and also emptied on each
     * restart. Readers should synchronize on it too.
     */
    public final List<LockInfo> nearbyLocks;

    /**
     * The internal interface used to receive scan results from the android scanner
     */
    final class BtScanListener implements ScanListener {

        @Override
        public void onDeviceFound(BluetoothDevice device, final int rssi, final LockDevice.LockType lockType) {
            if (scanCallback != null) {
                // Results are only reportable to the scan callback if one was set when the device
                // was seen. Bluetooth results carry no device info, so -1 is passed.
                mainHandler.post(() -> onDeviceScanned(lockType, true, device.getAddress(), device, rssi, -1,false));
            } else {
                mainHandler.post(() -> onDeviceScanned(lockType, false, device.getAddress(),  device, rssi, -1,false));
            }
        }
    }

    /**
     * The internal interface used to receive scan results from the ACE scanner
     */
    final class AceScanListener implements DeviceScanListener {

        @Override
        public void onDeviceDiscovered(BluetoothDevice device, int deviceType, final int rssi, String id,
                                       boolean connectable, int deviceInfo) {
            // When searching for a specific lock, verify that it was the one asked for
            if (lockFoundListener != null) {
                // Colons are stripped, so targetLockId has to be given without them.
                String lockId = id.replace(":", "");
                if (lockId.equals(targetLockId)) {
                    LockFoundListener found;
                    synchronized (LockScanner.this) {
                        found = lockFoundListener;
                        // Clearing the listener turns later discoveries and the timeout task into
                        // no-ops, so lockFound fires at most once.
                        lockFoundListener = null;
                    }
                    if (found != null) {
                        LockDevice lockDevice = new LockDevice(device, LockDevice.LockType.ACE, lockId, deviceInfo, connectable);
                        found.lockFound(true, device.getAddress().replace(":", ""), lockDevice);
                        aceScanner.stopScan();
                        if (listener != null) {
                            startAlternatingScan();
                        }
                    }
                }

                // While searching for a specific lock, every other discovery is ignored and
                // nothing is added to the lock list.
                return;
            }
            // Set once a timed scan has moved to the Bluetooth scanner, so late ACE results are
            // then dropped.
            if (!scanSuspended) {
                mainHandler.post(() -> onDeviceScanned(LockDevice.LockType.ACE,
                        deviceType == DeviceType.LOCK,
                        id, device, rssi, deviceInfo, connectable));
            }
        }
    }

    /** A reference to the timer used to schedule device cleanup and scanning */
    Timer timer;
    /** A reference to a handler on the main thread, to ensure that scan results are handled on the
     * main thread. */
    Handler mainHandler;
    /** A map of device IDs and the devices that belong to them */
    final Map<String, LockDevice> devicesByAddress;

    /** A listener for when the available lock list updates */
    LockListListener listener;
    /** A listener for when a requested lock has been found */
    LockFoundListener lockFoundListener;
    /**
     * Non-null selects the timed scan. It is cleared by stopScanning.
     */
    ScanCallback2 scanCallback;

    /** An android scanner, for non-ACE devices */
    DeviceScanner btScanner;
    /** An ACE scanner, for ACE devices */
    BeaconScanner aceScanner;
    private BluetoothChecker permissionChecker;

    /** The system Bluetooth adapter */
    private BluetoothAdapter bluetoothAdapter;

    /** The task used for regular device cleanup */
    private TimerTask cleanupTask;
    /** The task used for regular device scanning */
    private TimerTask scanTask;
    private List<LockInfo> allowedLocks;

    /**
     * Non-ACE devices found during a timed scan, held back until stopScanning hands them to the
     * callback.
     */
    private List<LockDevice> pendingDevices;

    /** The ID of the target lock */
    String targetLockId;

    /**
     * True if currently scanning for ACE devices, used for alternating between scanners
     */
    boolean aceScanPhase;

    private boolean scanSuspended;

    /**
     * Reset by startScanning, so a timed scan that reports no device ends with onScanStopped.
     */
    private boolean deviceFound;

    private DataManager dataManager;

    /**
     * Constructs a lock scanner. Requires a {@link BluetoothAdapter} to use for scanning.
     * @param context the context
     * @param bluetoothAdapter the bluetooth adapter to use for scanning
     * @param permissionChecker the permission checker used for verifying permissions and if the device is available
     */
    public LockScanner(Context context, BluetoothAdapter bluetoothAdapter, DataManager lockDataManager,
                       BluetoothChecker permissionChecker) {
        dataManager = lockDataManager;
        this.bluetoothAdapter = bluetoothAdapter;
        this.permissionChecker = permissionChecker;

        timer = new Timer();
        // Scan results are posted here so that onDeviceScanned always runs on the main thread.
        mainHandler = new Handler(context.getMainLooper());

        devicesByAddress = new HashMap<>();

        nearbyLocks = new ArrayList<>();

        aceScanner = new BeaconScanner(new AceScanListener(), bluetoothAdapter);
        btScanner = new DeviceScanner(context, new BtScanListener(), bluetoothAdapter);
    }

    /**
     * A non-null targetLock limits matches to that lock, and null accepts any lock. The callback
     * must be set before restartScan, which picks the timed scan because it is set.
     */
    public void startScanning(ScanCallback2 callback, LockInfo targetLock) {
        if (targetLock != null) {
            allowedLocks = new LinkedList<>();
            allowedLocks.add(targetLock);
        } else {
            allowedLocks = null;
        }
        pendingDevices = null;
        deviceFound = false;
        scanCallback = callback;
        restartScan(null);
    }

    /**
     * Starts a background task that scans for any nearby devices, alternating between the ACE and
     * the Bluetooth scanner.
     * @param listener a callback used for notifying when the device list has changed
     */
    public void startScanForLocks(LockListListener listener, List<LockInfo> allowedLocks) {
        this.allowedLocks = allowedLocks;
        restartScan(listener);
    }

    /**
     * Starts scanning for a specific lock. Times out after eight seconds, if it hasn't found
     * the lock by then.
     * @param lockFoundListener a callback to be notified when/if the device is found
     * @param deviceAddress the lock ID to scan for
     */
    public void findLock(LockFoundListener lockFoundListener, String deviceAddress) {
        // If Bluetooth is unavailable, nothing starts and the listener is never called.
        if (!permissionChecker.ensureEnabled()) {
            return;
        }
        this.lockFoundListener = lockFoundListener;
        this.targetLockId = deviceAddress;

        aceScanner.startScan();

        // Replaces any running scan or timeout task, so an alternating scan stops switching while
        // the lock is searched for; a lock list's scan resumes when the search ends.
        cancelScanTask();

        // Create a timer for ending the scan after timeout
        scanTask = new TimerTask() {
            @Override
            public void run() {
                LockFoundListener pending;
                synchronized (LockScanner.this) {
                    pending = LockScanner.this.lockFoundListener;
                    LockScanner.this.lockFoundListener = null;
                }
                if (pending != null) {
                    pending.lockFound(false, null, null);
                    LockScanner.this.aceScanner.stopScan();

                    if (listener != null) {
                        startAlternatingScan();
                    }
                }
            }
        };

        // Timeout after 8000 ms. If the lock was found first, the listener is already null and
        // this does nothing.
        timer.schedule(scanTask, 8000);
    }

    /**
     * Restarts the scan, applying new properties
     * @param listener the callback to be notified when the device list changes
     */
    private void restartScan(LockListListener listener) {
        // Any pending findLock is abandoned so its result cannot arrive during the new scan.
        lockFoundListener = null;
        if (!permissionChecker.ensureEnabled()) {
            return;
        }

        aceScanPhase = false;
        this.listener = listener;

        // Both lists start empty on every restart, so devices must be seen again to reappear.
        devicesByAddress.clear();
        nearbyLocks.clear();

        if (scanCallback != null) {
            startTimedScan();
        } else {
            startAlternatingScan();
        }

        startCleanupTask();
    }

    /**
     * Stops scanning for devices
     */
    public void stopScanning() {
        aceScanner.stopScan();
        btScanner.stopScan();

        cancelCleanupTask();
        cancelScanTask();

        listener = null;
        lockFoundListener = null;

        // During a timed scan, the deferred devices are delivered before the stop notice.
        // ScanStopTask posts its call to the main thread.
        if (scanCallback != null) {
            if (pendingDevices != null) {
                scanCallback.onDevicesFound(pendingDevices);
            }

            if (!deviceFound) {
                scanCallback.onScanStopped();
            }
        }

        scanCallback = null;
        aceScanPhase = false;
        scanSuspended = false;
        pendingDevices = null;
    }

    /**
     * Starts the cleanup task, for removing timed-out devices from the list
     */
    private void startCleanupTask() {
        cancelCleanupTask();

        cleanupTask = new TimerTask() {
            @Override
            public void run() {
                // Remove all devices that are beyond the cutoff age
                final Map<String, LockDevice> devicesToKeep = new HashMap<>();

                // The cleanup runs on the timer thread while results are added on the main thread,
                // so the map is guarded by its own monitor.
                synchronized (devicesByAddress) {
                    for (Map.Entry<String, LockDevice> entry : devicesByAddress.entrySet()) {
                        LockDevice device = entry.getValue();
                        // Keep any devices that are not too old
                        if (!((System.currentTimeMillis() - device.lastSeen) > 15000L)) {
                            devicesToKeep.put(entry.getKey(), entry.getValue());
                        }
                    }

                    devicesByAddress.clear();
                    devicesByAddress.putAll(devicesToKeep);
                }

                // Make changes to the UI on the main thread
                mainHandler.post(this::notifyDevicesChanged);
            }

            /**
             * Notifies that the device list has changed, and removes any devices that should be removed
             */
            private void notifyDevicesChanged() {
                synchronized (nearbyLocks) {
                    Iterator<LockInfo> lock = nearbyLocks.iterator();
                    while (lock.hasNext()) {
                        LockInfo info = lock.next();
                        // A lock stays listed only if it is still valid and its address survived
                        // the sweep above.
                        if (info.isValid() && findDevice(info) != null) {
                            continue;
                        }
                        lock.remove();
                    }
                }

                if (listener != null) {
                    listener.onDeviceListChanged();
                }
            }
        };

        // Run the cleanup once a second
        timer.scheduleAtFixedRate(cleanupTask, 1000, 1000);
    }

    private void cancelCleanupTask() {
        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;
        }
    }

    /**
     * Alternates between the ACE and the Bluetooth scanner. Used for regular device scanning, when the
     * device list is visible.
     */
    private void startAlternatingScan() {
        cancelScanTask();

        scanTask = new TimerTask() {
            @Override
            public void run() {
                // The first run is at 0 ms with the phase false, so ACE scanning starts at once.
                // The two scanners then swap every 4 s.
                if (aceScanPhase) {
                    aceScanner.stopScan();
                    btScanner.startScan();
                } else {
                    btScanner.stopScan();
                    aceScanner.startScan();
                }

                aceScanPhase = !aceScanPhase;
            }
        };

        // Switch between the scanner types every four seconds
        timer.scheduleAtFixedRate(scanTask, 0, 4000);
    }

    /**
     * ACE scans for 4 s, then Bluetooth scans for 8 s, then the scan stops, about 12 s in all.
     */
    private void startTimedScan() {
        cancelScanTask();

        /* Switch to the Bluetooth scanner after four seconds, and stop scanning eight seconds later */
        scanTask = new TimerTask() {
            @Override
            public void run() {
                // Skipped if stopScanning has already reset the phase.
                if (aceScanPhase) {
                    scanSuspended = true;
                    aceScanner.stopScan();
                    btScanner.startScan();
                    scanTask = new ScanStopTask();
                    timer.schedule(scanTask, 8000);
                }
            }
        };

        timer.schedule(scanTask, 4000);

        btScanner.stopScan();
        aceScanner.startScan();
        // Sets the phase to true, which the 4 s task requires before it switches.
        aceScanPhase = !aceScanPhase;
    }

    private void cancelScanTask() {
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
    }

    /**
     * Tries to find a lock that matches a lock info
     * @param lockInfo a lock info
     * @return the Lock Device that matches the Lock Info, or null if the lock wasn't found
     */
    public LockDevice findDevice(LockInfo lockInfo) {
        synchronized (devicesByAddress) {
            // Keys are addresses with colons removed.
            return devicesByAddress.get(lockInfo.getDeviceAddress());
        }
    }

    /**
     * Creates a Lock Device for the specified lock, using the serial number as device address
     * @param lockInfo the lock info
     * @param sn the serial number, that will also be used for the device address
     * @return a newly created lock device
     */
    public LockDevice createDevice(LockInfo lockInfo, String sn) {
        // The remote device is looked up by sn with colons inserted, while the LockDevice keeps sn
        // as given. getRemoteDevice throws IllegalArgumentException on an invalid address.
        return new LockDevice(bluetoothAdapter.getRemoteDevice(ViewUtils.insertColons(sn)),
                lockInfo.getDeviceType(), sn);
    }

    /**
     * Tries to find the lock that corresponds to the scan result. If the lock was found, updates
     * the device list.
     * @param isScanning true if the device may be reported to the scan callback
     * @param deviceType the device type
     * @param deviceAddress the device address
     * @param device the device
     * @param rssi the rssi
     * @param deviceInfo the low nibble of the advertisement's type byte, or -1
     * @param connectable if the device is connectable
     */
    private void onDeviceScanned(LockDevice.LockType deviceType, boolean isScanning, String deviceAddress,
                                 BluetoothDevice device, final int rssi, final int deviceInfo, boolean connectable) {
        // Results posted after the scan was stopped land here with no one to notify, so scanning
        // is stopped again.
        if (listener == null && scanCallback == null) {
            stopScanning();
            return;
        }

        deviceAddress = deviceAddress.replace(":", "");

        LockInfo lock = null;

        // If the data manager is not usable, every device is handled as an unknown lock.
        if (dataManager.isUsable()) {
            lock = dataManager.getLock(deviceAddress);
        }

        // If the lock is known, take its type from the stored device type
        if (lock != null) {
            int deviceInfoType = lock.getDeviceType();
            LockDevice.LockType type;
            // The stored type is mapped as follows: below 5 is BT, 5 to 10 is ACE, and above 10 is
            // GEARLOCK.
            if (deviceInfoType < 5) {
                type = LockDevice.LockType.BT;
            }
            else if (deviceInfoType <= 10) {
                type = LockDevice.LockType.ACE;
            } else {
                type = LockDevice.LockType.GEARLOCK;
            }

            if (deviceType != type) {
                // A lock seen by a scanner other than its stored type is never reported to the
                // scan callback.
                isScanning = false;
            }

            deviceType = type;
        }

        // Unknown locks, and locks without a TBDN, only ever go to the scan callback and never to
        // nearbyLocks.
        if (lock == null || lock.getTBDN() == null) {
            /* Report unknown locks to the scan callback if the lock is allowed */
            if (scanCallback != null && isScanning && (allowedLocks == null ||allowedLocks.contains(lock))) {
                /* If it's an Ace lock, always call onDeviceFound */
                if (deviceType == LockDevice.LockType.ACE) {
                    // An ACE device is reported immediately and ends the scan. Any other type is
                    // deferred to pendingDevices.
                    reportDevice(deviceAddress, device, true, deviceType, true, deviceInfo, connectable);
                } else {
                    reportDevice(deviceAddress, device, true, deviceType, false, deviceInfo, connectable);
                }
            }

            return;
        }

        if (allowedLocks != null && !allowedLocks.contains(lock)) {
            return;
        }

        if (scanCallback != null) {
            if (deviceType == LockDevice.LockType.BT || deviceType == LockDevice.LockType.GEARLOCK) {
                // After the check above, the fifth argument is true exactly when allowedLocks is
                // set, as in a targeted startScanning.
                reportDevice(deviceAddress, device, isScanning, deviceType,
                        allowedLocks != null ? allowedLocks.contains(lock) : false, deviceInfo, connectable);
            } else {
                reportDevice(deviceAddress, device, isScanning, deviceType, true, deviceInfo, connectable);
            }
            return;
        }

        LockDevice deviceObj;
        synchronized (devicesByAddress) {
            deviceObj = devicesByAddress.get(deviceAddress);
        }

        // If there wasn't a device with a matching address, create it and add it to the list
        if (deviceObj == null) {
            deviceObj = new LockDevice(device, deviceType, deviceAddress, deviceInfo, connectable);

            synchronized (devicesByAddress) {
                devicesByAddress.put(deviceAddress, deviceObj);
            }
        }

        // The dimension of the sliding average filter
        final int n = 2;
        synchronized (nearbyLocks) {
            // With n = 2 this moves averageRssi halfway toward rssi, using integer division. For
            // example, averageRssi -60 and rssi -80 give -60 + 30 - 40 = -70.
            deviceObj.averageRssi -= deviceObj.averageRssi / n;
            deviceObj.averageRssi += rssi / n;
            deviceObj.lastSeen = System.currentTimeMillis();

            // If a device is close enough to the android device (> -127 dBm), include it
            if (rssi > -127) {
                // Send notifications as needed
                if (!nearbyLocks.contains(lock)) {
                    nearbyLocks.add(lock);
                    // The listener is non-null here, because the scan-callback path has already
                    // returned and the first check excludes both being null.
                    listener.onDeviceListChanged();
                }
            } else {
                // Send notifications as needed
                if (nearbyLocks.remove(lock)) {
                    listener.onDeviceListChanged();
                }
            }
        }
    }

    /**
     * isScanning gates reporting.
     */
    private void reportDevice(String deviceAddress, BluetoothDevice device, boolean isScanning, LockDevice.LockType deviceType,
                              boolean hasNameFromScan, int deviceInfo, boolean connectable) {
        if (!isScanning) {
            return;
        }
        deviceFound = true;
        if (hasNameFromScan) {
            scanCallback.onDeviceFound(new LockDevice(device, deviceType, deviceAddress,
                    deviceInfo, connectable));
            stopScanning();
        } else {
            LockDevice lockDevice = new LockDevice(device, deviceType, deviceAddress, deviceInfo, connectable);
            if (pendingDevices == null) {
                pendingDevices = new LinkedList<>();
            }
            // Duplicates are judged by LockDevice.equals.
            if (!pendingDevices.contains(lockDevice)) {
                pendingDevices.add(lockDevice);
            }
        }
    }

    /**
     * A task for stopping a running scan
     */
    final class ScanStopTask extends TimerTask {
        @Override
        public void run() {
            mainHandler.post(() -> {
                if (scanTask == this) {
                    stopScanning();
                }
            });
        }
    }
}
