/*
 * Serializes GATT characteristic and descriptor writes so only one is in flight at a time. An
 * operation stays at the head of the queue while its write is outstanding; the owner must call
 * onWriteComplete from its write callbacks to remove it and start the next one. The enqueue
 * methods start a write at once only when the queue was empty before the add. A write that fails
 * to start is dropped by calling onWriteComplete, so the queue moves on rather than retrying.
 */
package se.dravavia.android.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Queue that makes sure that setting values of BluetoothGatt characteristics/descriptors are done
 * at the correct time.
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GattWriteQueue {
    private final static String TAG = "i";

    /**
     * Guarded by its own monitor; the GATT calls themselves are made outside the lock.
     */
    private final Queue<GattOperation> queue;

    GattWriteQueue() {
        queue = new LinkedList<>();
    }

    /**
     * Clear the queue
     */
    public void clear() {
        synchronized (queue) {
            // Used on disconnect; any write left in flight is forgotten, so its completion
            // callback must not arrive afterwards.
            queue.clear();
        }
    }

    /**
     * Add descriptor to write queue
     */
    public void enqueueDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, byte[] value) {
        boolean writeNow = false;

        synchronized (queue) {
            GattOperation op = new GattOperation(descriptor, value);
            queue.add(op);

            // Size 1 means the queue was empty, so nothing is in flight and this write can start
            // now.
            if (queue.size() == 1) {
                writeNow = true;
            }
        }

        if (writeNow) {
            descriptor.setValue(value);
            // A false return means the write never started; it is removed at once and the next
            // queued operation is tried.
            if (!gatt.writeDescriptor(descriptor)) {
                onWriteComplete(gatt);
            }
        }
    }

    /**
     * Add characteristic to write queue
     */
    public void enqueueCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        boolean writeNow = false;

        synchronized (queue) {
            GattOperation op = new GattOperation(characteristic, value);
            queue.add(op);

            if (queue.size() == 1) {
                writeNow = true;
            }
        }

        if (writeNow) {
            characteristic.setValue(value);
            if (!gatt.writeCharacteristic(characteristic)) {
                onWriteComplete(gatt);
            }
        }
    }

    /**
     * If new write operations are in the queue, start to write it, if no elements is left, do nothing
     */
    public void onWriteComplete(BluetoothGatt gatt) {
        GattOperation operation = null;

        synchronized (queue) {
            // Precondition: a write must be at the head; remove() throws NoSuchElementException on
            // an empty queue.
            queue.remove();

            if (queue.size() > 0) {
                // element() peeks without removing, so the new head stays queued until its own
                // completion.
                operation = queue.element();
            }
        }

        if (operation != null) {
            if (operation.descriptor != null) {
                operation.descriptor.setValue(operation.value);
                // Failed starts recurse, each dropping one more operation, until a write starts or
                // the queue empties.
                if (!gatt.writeDescriptor(operation.descriptor)) {
                    onWriteComplete(gatt);
                }
            } else if (operation.characteristic != null) {
                operation.characteristic.setValue(operation.value);
                if (!gatt.writeCharacteristic(operation.characteristic)) {
                    onWriteComplete(gatt);
                }
            } else {
                timber.log.Timber.tag(TAG).e("onWriteComplete: GattOperation not valid");
            }
        }
    }

    /**
     * GattOperation class to help with queue
     */
    final class GattOperation {
        public final BluetoothGattCharacteristic characteristic;
        public final BluetoothGattDescriptor descriptor;
        public final byte[] value;

        public GattOperation(BluetoothGattCharacteristic characteristic, byte[] value) {
            this.descriptor = null;
            this.characteristic = characteristic;
            this.value = value;
        }

        public GattOperation(BluetoothGattDescriptor descriptor, byte[] value) {
            this.characteristic = null;
            this.descriptor = descriptor;
            this.value = value;
        }
    }
}
