/*
 * Runs classic Bluetooth discovery and reports each found device that matches the lock filter to a
 * ScanListener, tagged as a gear lock or a plain Bluetooth lock. startScan registers the receiver
 * and starts discovery, and stopScan cancels discovery and unregisters it, so the two are used as
 * a pair on the same Context. A receiver registered without a handler runs on the main thread, so
 * the listener is called there.
 */
package se.dravavia.tesapp.managers.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import se.dravavia.tesapp.managers.lock.LockDevice;

/**
 * This class handle scanning for bluetooth lock.
 */
public final class DeviceScanner {
    /**
     * The providing Android Context.
     */
    private Context context;
    /**
     * This parse the advertisement and then fires the callback.
     */
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Short.MAX_VALUE is the default when the intent carries no RSSI extra; the short
                // is widened to int when passed to the listener.
                final short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MAX_VALUE);
                // Device class 7680 marks a gear lock
                if ((device.getAddress().startsWith("18:E2:88") && !"Houdini".equals(device.getName()))|| device.getBluetoothClass().getDeviceClass() == 7680) {
                    // Class wins over prefix: a device that has the prefix and class 7680 is
                    // reported as GEARLOCK, and any other match as BT.
                    LockDevice.LockType type = device.getBluetoothClass().getDeviceClass() == 7680
                            ? LockDevice.LockType.GEARLOCK : LockDevice.LockType.BT;
                    listener.onDeviceFound(device, rssi,type);
                }
            }
        }
    };
    /**
     * The callback for scanning devices.
     */
    ScanListener listener;
    private BluetoothAdapter bluetoothAdapter;


    public DeviceScanner(Context context, ScanListener listener, BluetoothAdapter adapter) {
        this.bluetoothAdapter = adapter;
        this.context = context;
        this.listener = listener;
    }

    public final void startScan() {
        final IntentFilter filter;
        // Cancelling first ends any discovery already running, so the discovery started below is a
        // fresh one.
        bluetoothAdapter.cancelDiscovery();
        filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The receiver is registered before discovery starts, so no ACTION_FOUND broadcast from
        // this scan is missed.
        context.registerReceiver(foundReceiver, filter);
        bluetoothAdapter.startDiscovery();
    }

    public final void stopScan() {
        bluetoothAdapter.cancelDiscovery();
        try {
            // unregisterReceiver throws when the receiver is not registered, for example stopScan
            // without a prior startScan or called twice; the empty catch lets such calls pass.
            context.unregisterReceiver(foundReceiver);
        } catch (Exception e) {
        }
    }
}
