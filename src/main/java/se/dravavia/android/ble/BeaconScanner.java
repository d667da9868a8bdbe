/*
 * Runs a Bluetooth LE scan through the BluetoothAdapter LeScanCallback API. For each advertisement
 * it finds the manufacturer-specific item in the raw scan record, classifies the device by company
 * identifier and payload bytes, and passes accepted devices to the DeviceScanListener. The
 * callback is held in a field, so startScan and stopScan both pass the same object to the adapter.
 * Records that are too short, carry an unmatched identifier, fail the payload checks or resolve to
 * an UNKNOWN type are dropped without a report.
 */
package se.dravavia.android.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import se.dravavia.android.ble.settings.DeviceType;

@TargetApi(18)
public final class BeaconScanner {
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        public final void onLeScan(final BluetoothDevice device, final int rssi, final byte[] record) {
            boolean foundCompanyIdentifier = false;

            int offset = 0;
            int recordOffset = 0;
            int itemLength = 0;

            // Walks length-prefixed AD items, each a length byte followed by that many bytes, the
            // first being the AD type. E.g. for 02 01 06 05 FF ..., the first item has length 2
            // and type 0x01, so offset jumps to 3. The next has length 5 and type 0xFF, which
            // stops the loop with recordOffset 4 and itemLength 5.
            while (offset < record.length) {
                itemLength = record[offset] & 0xff;
                ++offset;
                /* recordOffset points at the AD type byte of the current item */
                recordOffset = offset;

                // A zero length, or a length byte with nothing after it, ends the walk without a
                // match.
                if (itemLength == 0 || offset >= record.length) {
                    offset = record.length;
                    break;
                }

                if ((record[offset] & 0xff) == 0xff) {
                    foundCompanyIdentifier = true;
                    break;
                }

                offset += itemLength;
            }

            // Requires the whole item to fit in the record and both company identifier bytes to
            // follow the type byte. The identifier is read low byte first, so bytes 0x34 0x12 give
            // 0x1234.
            if (!foundCompanyIdentifier || recordOffset + itemLength > record.length || recordOffset + 2 >= record.length) {
                return;
            }

            /* Manufacturer ID is only 16 bits */
            final int manufacturer = ((record[recordOffset + 2] & 0xff) << 8) + (0xff & record[recordOffset + 1]);

            String oui = null;
            int deviceType = DeviceType.UNKNOWN;
            int deviceInfo = 0;
            boolean genericBeacon = false;
            boolean validBeacon = true;

            // Identifier 1105 carries a versioned payload; the other identifiers are matched in
            // the else branch below.
            if (manufacturer == 1105) {
                // Index 7 is counted from the start of the record, not from recordOffset. That
                // byte holds the version in its high nibble and a header length in its low nibble,
                // e.g. 0x13 gives version 1 and header length 3.
                if (0x07 < itemLength) {
                    byte genericBeaconData = record[0x07];

                    int genericBeaconVersion = (genericBeaconData & 0xf0) >> 4;
                    int genericBeaconHeaderType = (genericBeaconData & 0x0f);

                    if (genericBeaconVersion == 1) {
                        // For version 1 the device data follows the header, e.g. header length 3
                        // gives offset 7 + 3 + 1 = 11. The type/info byte sits at offset + 1 and
                        // three identifier bytes at offset + 2 to + 4, which the next check keeps
                        // inside the record.
                        int genericBeaconDataOffset = 0x07 + genericBeaconHeaderType + 1;

                        if (genericBeaconDataOffset + 4 >= record.length) {
                            return;
                        }

                        byte genericBeaconDeviceTypeInfo = record[genericBeaconDataOffset + 1];

                        // The top two bits pick the type, e.g. 0x85 >> 6 = 2 gives TYPE_THREE and
                        // 0x85 & 0x0f = 5 gives deviceInfo. The value 3 leaves the type UNKNOWN,
                        // so the beacon is not reported.
                        int deviceTypeInt = ((genericBeaconDeviceTypeInfo & 0xff) >> 6);
                        switch (deviceTypeInt) {
                            case 0:
                                deviceType = DeviceType.TYPE_ONE;
                                break;
                            case 1:
                                deviceType = DeviceType.TYPE_TWO;
                                break;
                            case 2:
                                deviceType = DeviceType.TYPE_THREE;
                                break;
                        }

                        // Joins the fixed text with the three payload bytes in upper-case hex,
                        // e.g. bytes 0A 1B 2C give 18:E2:88:0A:1B:2C. Only this branch sets
                        // genericBeacon.
                        String hexOUI = "18:E2:88";
                        String hexHigh = String.format("%02X", record[genericBeaconDataOffset + 2]);
                        String hexMid = String.format("%02X", record[genericBeaconDataOffset + 3]);
                        String hexLow = String.format("%02X", record[genericBeaconDataOffset + 4]);
                        oui = hexOUI + ":" + hexHigh + ":" + hexMid + ":" + hexLow;
                        deviceInfo = genericBeaconDeviceTypeInfo & 0x0f;
                        genericBeacon = true;
                    } else if (genericBeaconVersion == 0 && genericBeaconHeaderType == 0x04) {
                        // Version 0 with header length 4 reads the type/info byte at fixed record
                        // index 8 and reports the Bluetooth address instead of payload bytes.
                        byte genericBeaconDeviceTypeInfo = record[0x08];

                        int deviceTypeInt = ((genericBeaconDeviceTypeInfo & 0xff) >> 6);
                        switch (deviceTypeInt) {
                            case 0:
                                deviceType = DeviceType.TYPE_ONE;
                                break;
                            case 1:
                                deviceType = DeviceType.TYPE_TWO;
                                break;
                            case 2:
                                deviceType = DeviceType.TYPE_THREE;
                                break;
                        }

                        oui = device.getAddress();
                        deviceInfo = genericBeaconDeviceTypeInfo & 0x0f;
                    } else {
                        validBeacon = false;
                    }
                } else {
                    validBeacon = false;
                }
            } else {
                // These identifiers map straight to a type; any other identifier stays UNKNOWN and
                // is not reported, whatever the checks below find.
                if (manufacturer == 9481) {
                    /* Type One company identifier */
                    deviceType = DeviceType.TYPE_ONE;
                } else if (manufacturer == 4617) {
                    /* Type Two company identifier */
                    deviceType = DeviceType.TYPE_TWO;
                } else if (manufacturer == 1801) {
                    deviceType = DeviceType.TYPE_THREE;
                }

                /* Payload must start with the 18:E2:88 prefix */
                if (recordOffset + 5 < record.length && record[recordOffset + 3] == 24 && record[recordOffset + 4] == (byte) 0xe2) {
                    // The bounds test keeps all three compared bytes inside the record. Any
                    // mismatch or short record marks the beacon invalid.
                    if (record[recordOffset + 5] != (byte) 0x88) {
                        validBeacon = false;
                    }
                } else {
                    validBeacon = false;
                }

                // For these identifiers the reported identifier is always the device's Bluetooth
                // address.
                oui = device.getAddress();
            }

            // Reports only when a type was resolved and no check failed. Every branch that leaves
            // validBeacon true has assigned oui, and it is upper-cased before delivery.
            if (deviceType != DeviceType.UNKNOWN && validBeacon) {
                listener.onDeviceDiscovered(device, deviceType, rssi, oui.toUpperCase(), genericBeacon, deviceInfo);
            }

        }
    };
    private BluetoothAdapter adapter;

    /**
     * Receives each accepted device with its type, signal strength, identifier string, generic
     * flag and low-nibble info value.
     */
    final DeviceScanListener listener;

    public BeaconScanner(DeviceScanListener listener, BluetoothAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    /**
     * Results arrive through scanCallback until stopScan unregisters the same instance.
     */
    public final void startScan() {
        adapter.startLeScan(scanCallback);
    }

    /**
     * A NullPointerException thrown by the adapter while stopping is swallowed, so stopScan does
     * not pass it to the caller.
     */
    public final void stopScan() {
        try {
            adapter.stopLeScan(scanCallback);
        } catch (NullPointerException ignored) {
        }
    }
}
