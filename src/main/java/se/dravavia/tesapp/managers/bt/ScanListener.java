package se.dravavia.tesapp.managers.bt;

import android.bluetooth.BluetoothDevice;

import se.dravavia.tesapp.managers.lock.LockDevice;

/**
 * The callback instance for scanning for devices.
 */
public interface ScanListener {
    /**
     * This gets called when a new device has been found.
     * @param device the device found
     * @param rssi the received signal strength.
     * @param lockType the type of lock found
     */
    void onDeviceFound(final BluetoothDevice device, final int rssi,  LockDevice.LockType lockType);
}
