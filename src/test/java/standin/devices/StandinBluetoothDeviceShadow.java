// Glue for the stand-ins of the lock hardware (test code, not part of the app): a ShadowBluetoothDevice that also
// hands out the RFCOMM sockets the app asks for (insecure, by service record or by channel; Robolectric 4.18.1 only
// shadows the secure service-record one) and joins them to the stand-in device at that address (StandinBluetooth).
// Use it with @Config(shadows = StandinBluetoothDeviceShadow.class).
package standin.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class StandinBluetoothDeviceShadow extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return rfcommSocket();
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocket(int channel) throws IOException {
        return rfcommSocket();
    }

    private BluetoothSocket rfcommSocket() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            // As the framework does when Bluetooth is off.
            throw new IOException();
        }
        StandinBluetooth air = StandinBluetooth.current();
        if (air == null) {
            return Shadow.newInstanceOf(BluetoothSocket.class);
        }
        return air.openRfcomm(device);
    }
}
