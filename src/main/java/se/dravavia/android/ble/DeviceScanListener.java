package se.dravavia.android.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Interface that is used when retrieving discovered devices
 */
public interface DeviceScanListener {

    /**
     * Receives one discovered device together with the scan data reported for it.
     */
    void onDeviceDiscovered(BluetoothDevice device, int deviceType, int rssi,
                            String id, boolean connectable, int deviceInfo);

}
