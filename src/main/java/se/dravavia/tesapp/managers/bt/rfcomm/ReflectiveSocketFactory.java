/*
 * Builds an RFCOMM BluetoothSocket by calling the hidden seven-argument BluetoothSocket
 * constructor through reflection. findSocketConstructor looks up that constructor and makes it
 * accessible. createSocket runs its own lookup and invokes the constructor with fixed arguments.
 * Reflection failures are swallowed and give null, which RfcommConnection turns into an
 * IOException.
 */
package se.dravavia.tesapp.managers.bt.rfcomm;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates RFCOMM sockets through the non-public {@link BluetoothSocket} constructor,
 * used on devices below API level 10.
 */
abstract class ReflectiveSocketFactory {
    /**
     * Resolved once when the class loads, through the same lookup that createSocket repeats on
     * each call.
     */
    static final Constructor<BluetoothSocket> socketConstructor = findSocketConstructor();

    static final BluetoothSocket createSocket(BluetoothDevice device) throws IOException {
        Constructor<BluetoothSocket> constructor = findSocketConstructor();
        BluetoothSocket bluetoothSocket = null;
        try {
            // Arguments passed: the RFCOMM type, -1, false, false, the device, 1 and a null
            // ParcelUuid. Any exception listed below leaves bluetoothSocket null, so callers must
            // check the result.
            bluetoothSocket = constructor.newInstance(BluetoothSocket.TYPE_RFCOMM, -1, Boolean.FALSE, Boolean.FALSE, device, 1, null);
        } catch (IllegalArgumentException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        return bluetoothSocket;
    }

    private final static Constructor<BluetoothSocket> findSocketConstructor() {
        Constructor<BluetoothSocket> constructor = null;
        try {
            constructor = BluetoothSocket.class.getDeclaredConstructor(
                    int.class, int.class, boolean.class, boolean.class,
                    BluetoothDevice.class, int.class, ParcelUuid.class);

            // setAccessible is needed to invoke a constructor that is not public; a
            // SecurityException or a missing constructor leaves the returned value null.
            if (!constructor.isAccessible()) {
                constructor.setAccessible(true);
            }
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        }

        return constructor;
    }
}
