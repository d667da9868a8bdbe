// Glue for the stand-ins of the lock and beacon hardware (test code, not part of the app): it puts the stand-in
// devices of stubs/standin/devices "in the air" of Robolectric's Bluetooth shadows, so that the app's own lock code
// reaches them unchanged: LE advertisements to the adapter's LE scan callbacks, classic discovery results as
// ACTION_FOUND broadcasts, GATT links (connectGatt, services, descriptor and characteristic writes, notifications)
// through ShadowBluetoothGatt, and RFCOMM sockets (with StandinBluetoothDeviceShadow) as byte streams.
// Everything the devices send reaches the app on the main looper: idle it (ShadowLooper) to let a conversation run.
package standin.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandinBluetooth {

    /** How often startAdvertising() delivers advertisements and discovery results. */
    public static final long ADVERTISING_INTERVAL_MS = 1000;
    /** How long a GATT connect to a device that does not answer takes to fail with status 133. */
    public static final long GATT_CONNECT_FAILURE_MS = 5000;
    /** Status Android reports for a GATT connection that failed (GATT_ERROR). */
    public static final int GATT_ERROR = 133;

    private static volatile StandinBluetooth current;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, StandinDevice> devices = Collections.synchronizedMap(new LinkedHashMap<>());
    private boolean advertising;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            advertiseOnce();
            discoverOnce();
            main.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    private StandinBluetooth(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Makes a fresh, empty air for this test: Bluetooth (and LE) present and switched on. RFCOMM needs
     * {@code @Config(shadows = StandinBluetoothDeviceShadow.class)} in addition.
     */
    public static StandinBluetooth install(Context context) {
        StandinBluetooth old = current;
        if (old != null) old.stopAdvertising();
        StandinBluetooth air = new StandinBluetooth(context);
        shadowOf(air.adapter).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        current = air;
        return air;
    }

    /** The air of the running test, or null when this test did not install() one. */
    public static StandinBluetooth current() {
        StandinBluetooth air = current;
        // Each test runs with a new Application; an air installed by an earlier test is stale.
        return air != null && air.context == RuntimeEnvironment.getApplication() ? air : null;
    }

    /** Puts a device in the air. */
    public <T extends StandinDevice> T add(T device) {
        devices.put(device.address, device);
        BluetoothDevice bt = bluetoothDevice(device);
        ShadowBluetoothDevice shadow = shadowOf(bt);
        shadow.setName(device.name);
        boolean le = device.advertisement() != null;
        boolean classic = device.deviceClass() >= 0;
        shadow.setType(le && classic ? BluetoothDevice.DEVICE_TYPE_DUAL
                : le ? BluetoothDevice.DEVICE_TYPE_LE : BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadow.setBluetoothClass(new BluetoothClass(classic ? device.deviceClass() : StandinDevice.UNCATEGORIZED_DEVICE_CLASS));
        shadow.setGattConnectionInterceptor(gatt -> onGattConnection(device, gatt));
        return device;
    }

    public void remove(StandinDevice device) {
        devices.remove(device.address);
    }

    /** The device at this address ("AA:BB:.." or "AABB.."), or null. */
    public StandinDevice device(String address) {
        return devices.get(StandinDevice.withColons(address));
    }

    /** The BluetoothDevice the app gets for the stand-in (the adapter's cached one). */
    public BluetoothDevice bluetoothDevice(StandinDevice device) {
        return adapter.getRemoteDevice(device.address);
    }

    private boolean reachable(StandinDevice device) {
        return device.inRange && devices.get(device.address) == device && adapter.isEnabled();
    }

    private List<StandinDevice> snapshot() {
        synchronized (devices) {
            return new ArrayList<>(devices.values());
        }
    }

    /** Copies a collection that another thread (the app's scan timers) may change meanwhile. */
    private static <T> List<T> copy(Collection<T> c) {
        for (int i = 0; ; i++) {
            try {
                return new ArrayList<>(c);
            } catch (ConcurrentModificationException e) {
                if (i == 3) throw e;
            }
        }
    }

    // ---- scanning ----

    /** Delivers one advertisement of every device in range to the running LE scans, on the calling thread. */
    public void advertiseOnce() {
        List<BluetoothAdapter.LeScanCallback> legacy = copy(shadowOf(adapter).getLeScanCallbacks());
        List<ScanCallback> callbacks = new ArrayList<>();
        try {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) callbacks.addAll(copy(shadowOf(scanner).getScanCallbacks()));
        } catch (RuntimeException e) {
            // No LE scanner in this environment: only the legacy scans are served.
        }
        if (legacy.isEmpty() && callbacks.isEmpty()) return;
        for (StandinDevice device : snapshot()) {
            byte[] record = device.advertisement();
            if (record == null || !reachable(device)) continue;
            BluetoothDevice bt = bluetoothDevice(device);
            shadowOf(bt).setName(device.name);
            for (BluetoothAdapter.LeScanCallback cb : legacy) {
                cb.onLeScan(bt, device.rssi, record.clone());
            }
            for (ScanCallback cb : callbacks) {
                cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(bt,
                        ScanRecord.parseFromBytes(record), device.rssi, SystemClock.elapsedRealtimeNanos()));
            }
        }
    }

    /** While the adapter is discovering, broadcasts ACTION_FOUND for every classic device in range. */
    public void discoverOnce() {
        if (!adapter.isDiscovering()) return;
        for (StandinDevice device : snapshot()) {
            if (device.deviceClass() < 0 || !reachable(device)) continue;
            BluetoothDevice bt = bluetoothDevice(device);
            shadowOf(bt).setName(device.name);
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, bt);
            found.putExtra(BluetoothDevice.EXTRA_NAME, device.name);
            found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) device.rssi);
            found.putExtra(BluetoothDevice.EXTRA_CLASS, bt.getBluetoothClass());
            context.sendBroadcast(found);
        }
    }

    /** Advertises and answers discovery every ADVERTISING_INTERVAL_MS on the main looper until stopAdvertising(). */
    public void startAdvertising() {
        if (advertising) return;
        advertising = true;
        main.post(tick);
    }

    public void stopAdvertising() {
        advertising = false;
        main.removeCallbacks(tick);
    }

    // ---- GATT ----

    /** Called by ShadowBluetoothDevice.connectGatt: puts a bridge between the app's callback and the device. */
    private void onGattConnection(StandinDevice device, BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        GattBridge bridge = new GattBridge(device, gatt, shadow.getGattCallback());
        shadow.setGattCallback(bridge);
        if (device instanceof AceLockDevice) {
            BluetoothGattService service = aceService();
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        main.post(() -> {
            if (shadow.isClosed()) return;
            if (reachable(device)) {
                shadow.notifyConnection(device.address);
            } else {
                bridge.failLater();
            }
        });
    }

    /** The ACE lock's service: 3001 and 3002, both write and notify, each with its 0x2902 descriptor. */
    private static BluetoothGattService aceService() {
        BluetoothGattService service = new BluetoothGattService(AceLockDevice.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{AceLockDevice.CHAR_3001, AceLockDevice.CHAR_3002}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(AceLockDevice.CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        return service;
    }

    /**
     * Sits between ShadowBluetoothGatt and the app's callback. Writes go to the device session and their
     * completions reach the app later on the main looper (as on a phone, and without deep recursion during an
     * image transfer); the device's notifications and drops also arrive on the main looper.
     */
    final class GattBridge extends BluetoothGattCallback {
        final StandinDevice device;
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final ShadowBluetoothGatt shadow;
        private Link link;

        GattBridge(StandinDevice device, BluetoothGatt gatt, BluetoothGattCallback app) {
            this.device = device;
            this.gatt = gatt;
            this.app = app;
            this.shadow = shadowOf(gatt);
        }

        void failLater() {
            main.postDelayed(() -> {
                if (!shadow.isClosed() && link == null) {
                    app.onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
                }
            }, GATT_CONNECT_FAILURE_MS);
        }

        private void later(Runnable r) {
            main.post(() -> {
                if (!shadow.isClosed()) r.run();
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (link == null && reachable(device)) {
                    Link l = new Link();
                    l.session = device.openGatt(l);
                    if (l.session != null) link = l;
                }
                if (link == null) {
                    failLater();
                    return;
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Link l = link;
                link = null;
                if (l != null) {
                    l.open = false;
                    l.session.closed();
                }
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            byte[] value = descriptor.getValue() == null ? null : descriptor.getValue().clone();
            later(() -> app.onDescriptorWrite(g, descriptor, status));
            Link l = link;
            if (l != null && status == BluetoothGatt.GATT_SUCCESS) {
                l.session.descriptorWritten(descriptor.getCharacteristic().getUuid(), descriptor.getUuid(), value);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            later(() -> app.onCharacteristicWrite(g, characteristic, status));
            Link l = link;
            if (l != null && status == BluetoothGatt.GATT_SUCCESS) {
                l.session.written(characteristic.getUuid(), value);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        /** One connection of this gatt to the device. */
        final class Link implements StandinDevice.GattLink {
            volatile boolean open = true;
            StandinDevice.GattSession session;

            @Override
            public void notify(UUID characteristic, byte[] value) {
                byte[] v = value.clone();
                later(() -> {
                    if (!open) return;
                    for (BluetoothGattService s : gatt.getServices()) {
                        BluetoothGattCharacteristic c = s.getCharacteristic(characteristic);
                        if (c != null) {
                            c.setValue(v);
                            app.onCharacteristicChanged(gatt, c, v);
                            return;
                        }
                    }
                });
            }

            @Override
            public void disconnect() {
                later(() -> {
                    if (open) shadow.notifyDisconnection(device.address);
                });
            }
        }
    }

    // ---- RFCOMM ----

    /**
     * A socket for the app (called by StandinBluetoothDeviceShadow). Its connect() fails when no stand-in in range
     * answers at this address; otherwise a pump thread carries the bytes between the socket and the device.
     */
    BluetoothSocket openRfcomm(BluetoothDevice bt) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        try {
            ReflectionHelpers.setField(socket, "mDevice", bt);
        } catch (RuntimeException e) {
            // getRemoteDevice() is not used by the app.
        }
        ShadowBluetoothSocket shadow = shadowOf(socket);
        StandinDevice device = devices.get(StandinDevice.withColons(bt.getAddress()));
        if (device == null || device.deviceClass() < 0 || !reachable(device)) {
            shadow.setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return socket;
        }
        Thread pump = new Thread(() -> pump(device, socket, shadow), "standin-rfcomm-" + device.address);
        pump.setDaemon(true);
        pump.start();
        return socket;
    }

    private void pump(StandinDevice device, BluetoothSocket socket, ShadowBluetoothSocket shadow) {
        OutputStream toApp = shadow.getInputStreamFeeder();
        PipedInputStream fromApp = shadow.getOutputStreamSink();
        StandinDevice.StreamSession session = null;
        try {
            long deadline = System.currentTimeMillis() + 60000;
            while (!socket.isConnected()) {
                if (System.currentTimeMillis() > deadline) return;
                Thread.sleep(10);
            }
            session = device.openStream(toApp);
            if (session == null) return;
            byte[] buffer = new byte[1024];
            while (true) {
                int n = fromApp.available();
                if (n > 0) {
                    int r = fromApp.read(buffer, 0, Math.min(n, buffer.length));
                    if (r < 0) break;
                    session.received(buffer, 0, r);
                } else if (!socket.isConnected() || !reachable(device)) {
                    break;
                } else {
                    Thread.sleep(5);
                }
            }
        } catch (IOException | InterruptedException e) {
            // The link broke.
        } finally {
            if (session != null) session.closed();
            try {
                toApp.close();
            } catch (IOException ignored) {
            }
        }
    }
}
