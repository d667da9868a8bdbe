/*
 * Streams a firmware image to a BLE device over one vendor GATT service, with the device driving
 * each step through notifications on a response characteristic. After connect, the callback
 * discovers services, finds the data and response characteristics, and queues two descriptor
 * writes that turn on their notifications; once both succeed the listener gets onReady. Response
 * code 1 starts sending the image in 20-byte chunks, and each completed data write queues the next
 * chunk until the image is used up. Every write goes through the shared GattWriteQueue so only one
 * is outstanding at a time. Any disconnect clears the characteristics, the gatt handle and the
 * queue.
 */
package se.dravavia.android.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import java.util.UUID;

import se.dravavia.android.ble.settings.FirmwareError;

/**
 * Gatt implementation of an updater that are sending a firmware to a
 * device and connects and handles all gatt related things.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GattFirmwareUpdater {
    private final static String TAG = "g";

    /**
     * Descriptor on each characteristic that is written with ENABLE_NOTIFICATION_VALUE to turn its
     * notifications on.
     */
    private final static UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final static UUID SERVICE_UUID = UUID.fromString("00003000-1212-efde-1523-785feabcd124");
    private final static UUID DATA_UUID = UUID.fromString("00003001-1212-efde-1523-785feabcd124");
    private final static UUID RESPONSE_UUID = UUID.fromString("00003002-1212-efde-1523-785feabcd124");

    /**
     * Shared by all callbacks; every characteristic and descriptor write in this class is queued
     * here rather than sent straight to gatt.
     */
    public final GattWriteQueue writeQueue;

    private final UpdateListener listener;
    private final Context context;

    public BluetoothGattCharacteristic responseCharacteristic;
    private BluetoothGattCharacteristic dataCharacteristic;
    /**
     * Set only once the connection is up and cleared on disconnect; chunk writes started from the
     * callbacks use this handle.
     */
    public BluetoothGatt gatt;
    /**
     * Must be assigned before the device sends response code 1, because the chunking reads
     * firmware.length.
     */
    public byte[] firmware;

    private boolean dataNotified;
    private boolean responseNotified;

    /**
     * Number of firmware bytes already queued for sending; reset to 0 when a transfer starts.
     */
    private int offset;

    public GattFirmwareUpdater(Context context, UpdateListener listener) {
        this.listener = listener;
        this.context = context;

        writeQueue = new GattWriteQueue();
    }

    /**
     * autoConnect is false, so this is a direct connection attempt; everything after it happens in
     * gattCallback.
     */
    public void connect(BluetoothDevice device) {
        device.connectGatt(context, false, gattCallback);
    }

    // BluetoothGattCallback class
    // -------------------------------------------------------------
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Stored so the write and notification callbacks can queue writes on the same
                // connection.
                GattFirmwareUpdater.this.gatt = gatt;
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                dataCharacteristic = null;
                responseCharacteristic = null;
                GattFirmwareUpdater.this.gatt = null;
                // Drops any queued writes, so a later connection does not resume a stale transfer.
                writeQueue.clear();
                gatt.close();
                listener.onDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Any failed discovery status ends the connection, which in turn reports
            // onDisconnected.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (BluetoothGattService service : gatt.getServices()) {
                    if (service.getUuid().equals(SERVICE_UUID)) {
                        dataCharacteristic = service.getCharacteristic(DATA_UUID);
                        // Chunks are written without a response, so they are not acknowledged by
                        // the device; onCharacteristicWrite still fires and drives the next chunk.
                        dataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        responseCharacteristic = service.getCharacteristic(RESPONSE_UUID);
                        break;
                    }
                }

                // Both characteristics must exist; if the service or either characteristic is
                // absent the connection is dropped.
                if (dataCharacteristic != null && responseCharacteristic != null) {
                    gatt.setCharacteristicNotification(dataCharacteristic, true);
                    gatt.setCharacteristicNotification(responseCharacteristic, true);

                    // Reset before the two descriptor writes so onReady fires only after both
                    // complete on this connection.
                    dataNotified = false;
                    responseNotified = false;

                    BluetoothGattDescriptor dataDescriptor = dataCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
                    // The second descriptor write waits in the queue until this one completes in
                    // onDescriptorWrite.
                    writeQueue.enqueueDescriptorWrite(gatt, dataDescriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                    BluetoothGattDescriptor responseDescriptor = responseCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
                    writeQueue.enqueueDescriptorWrite(gatt, responseDescriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    timber.log.Timber.tag(TAG).e("Characteristics not found");
                    gatt.disconnect();
                }
            } else {
                timber.log.Timber.tag(TAG).e("onServicesDiscovered FAILED, status: %s", status);
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Removes the finished write from the queue head and starts the next queued one,
                // if any.
                writeQueue.onWriteComplete(gatt);

                // A completed data write sends the next chunk; a completed write to the response
                // characteristic only advances the queue.
                if (characteristic.getUuid().equals(DATA_UUID)) {
                    // Remaining bytes, capped at 20 per chunk; 0 means the whole image has been
                    // queued and sending stops.
                    int size = firmware.length - offset;
                    if (size > 20) {
                        size = 20;
                    }

                    if (size != 0) {
                        byte[] data = new byte[size];
                        System.arraycopy(firmware, offset, data, 0, size);

                        writeQueue.enqueueCharacteristicWrite(GattFirmwareUpdater.this.gatt, dataCharacteristic, data);

                        offset += size;
                        // With 20-byte chunks, progress is reported every fifth chunk and at the
                        // end: a 250-byte image reports 0.4, 0.8 and 1.0.
                        if (offset % 100 == 0 || offset == firmware.length) {
                            listener.onProgress((offset * 1.0) / (firmware.length * 1.0));
                        }
                    }
                }
            } else {
                timber.log.Timber.tag(TAG).e("onCharacteristicWrite FAILED, status: %s", status);
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            // Starts true, so any notification that is not from the response characteristic ends
            // the connection.
            boolean disconnect = true;

            if (characteristic.getUuid().equals(RESPONSE_UUID)) {
                if (data.length > 0) {
                    // data[0] is a signed byte, so codes above 127 arrive as negative values and
                    // fall to default.
                    switch (data[0]) {
                        case 1:
                            disconnect = false;
                            // Code 1 restarts the transfer from the first byte and sends the first
                            // chunk; later chunks follow from onCharacteristicWrite.
                            offset = 0;

                            int size = firmware.length - offset;
                            if (size > 20) {
                                size = 20;
                            }

                            if (size != 0) {
                                data = new byte[size];
                                System.arraycopy(firmware, offset, data, 0, size);

                                writeQueue.enqueueCharacteristicWrite(GattFirmwareUpdater.this.gatt, dataCharacteristic, data);

                                offset += size;
                                if (offset % 100 == 0 || offset == firmware.length) {
                                    listener.onProgress((offset * 1.0) / (firmware.length * 1.0));
                                }
                            }

                            break;
                        case 2:
                            disconnect = false;
                            // Code 2 is answered by writing a single byte 1 back to the response
                            // characteristic, keeping the connection open.
                            writeQueue.enqueueCharacteristicWrite(GattFirmwareUpdater.this.gatt, responseCharacteristic, new byte[] {1});
                            break;
                        case 3:
                            disconnect = false;
                            // Code 3 reports success and leaves the connection open.
                            listener.onComplete();
                            break;
                        case 4:
                            // Codes 4 and 6 to 9 and unknown codes report an error and disconnect;
                            // code 5 reports its error but keeps the connection.
                            listener.onError(FirmwareError.INVALID_COMMAND);
                            break;
                        case 5:
                            disconnect = false;
                            listener.onError(FirmwareError.INVALID_FW_SIZE);
                            break;
                        case 6:
                            listener.onError(FirmwareError.FW_WRITE_OVERFLOW);
                            break;
                        case 7:
                            listener.onError(FirmwareError.BAD_TRANSFER_CRC);
                            break;
                        case 8:
                            listener.onError(FirmwareError.BAD_FLASH_CRC);
                            break;
                        case 9:
                            listener.onError(FirmwareError.NO_VALID_FW);
                            break;
                        default:
                            listener.onError(FirmwareError.INVALID_RESPONSE);
                            break;
                    }
                } else {
                    // An empty response notification is ignored without disconnecting.
                    disconnect = false;
                }
            }

            if (disconnect) {
                gatt.disconnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                writeQueue.onWriteComplete(gatt);

                // Marks which characteristic's notifications are now enabled, judged by the
                // descriptor's owning characteristic.
                if (descriptor.getCharacteristic().getUuid().equals(DATA_UUID)) {
                    dataNotified = true;
                } else if (descriptor.getCharacteristic().getUuid().equals(RESPONSE_UUID)) {
                    responseNotified = true;
                }

                // Fires once both notifications are on; a failed descriptor write disconnects
                // instead.
                if (dataNotified && responseNotified) {
                    listener.onReady();
                }
            } else {
                timber.log.Timber.tag(TAG).e("onDescriptorWrite FAILED, status: %s", status);
                gatt.disconnect();
            }
        }
    };
    // -------------------------------------------------------------
}
