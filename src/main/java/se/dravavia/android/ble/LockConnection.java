/*
 * Drives one GATT session with a lock. The sequence is connect, service discovery, enabling
 * notifications on the control and data characteristics, an optional challenge-response login, and
 * then request/response exchanges. Replies are parsed in onCharacteristicChanged and handed to an
 * AceCallback. Every write is enqueued on the GattWriteQueue, which is told of each completed
 * write from onCharacteristicWrite and onDescriptorWrite. Multi-reply requests reset responseCount
 * and expectedCount and create the accumulator they fill, and the handler reports when the two
 * counts meet. listener must be assigned before connecting, since the constructor leaves it null.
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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;
import se.dravavia.android.ble.settings.AccessRight;
import se.dravavia.android.ble.settings.AceDeviceInfo;
import se.dravavia.android.ble.settings.AceSetting;
import se.dravavia.android.ble.settings.AceStatus;
import se.dravavia.android.ble.settings.BatteryInfo;
import se.dravavia.android.ble.settings.DeviceSettings;
import se.dravavia.android.ble.settings.LockAction;
import se.dravavia.android.ble.settings.Weekday;

@TargetApi(18)
public class LockConnection {
    private static final String TAG = "c";
    /**
     * Carries every write in this class, including descriptor writes, the login packet and the
     * challenge answer.
     */
    public final GattWriteQueue gattWriter;
    public AceCallback listener;
    /**
     * Assigned both by connect and by the connected-state callback; set to null at teardown, so
     * requests made after a disconnect pass null to the queue.
     */
    public BluetoothGatt gatt;
    /**
     * Bound to the DATA_UUID characteristic at discovery. Data requests go here, while the login
     * packet and challenge answer go to notifyCharacteristic, which is the CONTROL_UUID one.
     */
    public BluetoothGattCharacteristic writeCharacteristic;
    /**
     * responseCount counts replies to the latest multi-reply request and expectedCount is its
     * total: requestInfo sets 5 and requestLogEntries sets 10.
     */
    public int responseCount;
    public int expectedCount;
    /**
     * Will be set to true upon first connect attempt and set to false on second attempt.
     * If a second attempt also fails, the connection is closed properly.
     */
    public boolean firstAttempt = true;
    /**
     * If true, a one second delay will be added before GATT service discovery.
     */
    public boolean delayBeforeDiscover = false;
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Stores the live gatt and starts discovery. With delayBeforeDiscover the callback
            // thread sleeps one second first, and an interrupt only prints the trace before
            // discovery goes ahead.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LockConnection.this.gatt = gatt;

                if (delayBeforeDiscover) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Status 133 on the first drop retries with connect() on the same gatt object and
                // clears firstAttempt. A later drop with any status, or a first drop with another
                // status, tears the session down.
                if (status == 133 && firstAttempt) {
                    Timber.e("Got status 133 GATT_ERROR, trying background connect");
                    gatt.connect();
                    firstAttempt = false;
                } else {
                    // Clears the characteristics and gatt, empties the write queue, closes the
                    // gatt, and only then reports the status to the listener.
                    notifyCharacteristic = null;
                    writeCharacteristic = null;
                    LockConnection.this.gatt = null;
                    gattWriter.clear();
                    gatt.close();
                    listener.onDisconnected(status);
                }
            }
        }

        @Override
        public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> services = gatt.getServices();
                // Takes the first service matching SERVICE_UUID; its control characteristic
                // becomes notifyCharacteristic and its data characteristic becomes
                // writeCharacteristic.
                for (BluetoothGattService service : services) {
                    if (service.getUuid().equals(SERVICE_UUID)) {
                        notifyCharacteristic = service.getCharacteristic(CONTROL_UUID);
                        writeCharacteristic = service.getCharacteristic(DATA_UUID);
                        break;
                    }
                }

                // A missing characteristic ends the session through a disconnect, which then
                // arrives at the disconnected branch above.
                if (notifyCharacteristic == null || writeCharacteristic == null) {
                    Timber.tag(TAG).e("Characteristics not found");
                    gatt.disconnect();
                } else {
                    // Notifications are switched on locally for both characteristics, then each
                    // client configuration descriptor is written through the queue. The two flags
                    // are reset first so onDescriptorWrite can tell when both writes have
                    // finished.
                    gatt.setCharacteristicNotification(notifyCharacteristic, true);
                    gatt.setCharacteristicNotification(writeCharacteristic, true);
                    controlEnabled = false;
                    dataEnabled = false;

                    BluetoothGattDescriptor descriptorControl = notifyCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
                    gattWriter.enqueueDescriptorWrite(gatt, descriptorControl, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                    BluetoothGattDescriptor descriptorData = writeCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
                    gattWriter.enqueueDescriptorWrite(gatt, descriptorData, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
            } else {
                Timber.tag(TAG).e("onServicesDiscovered FAILED, status: %s", status);
                gatt.disconnect();
            }

        }

        @Override
        public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed write disconnects instead of advancing the queue.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                gattWriter.onWriteComplete(gatt);
            } else {
                Timber.tag(TAG).e("onCharacteristicWrite FAILED, status: %s", status);
                gatt.disconnect();
            }
        }

        @Override
        public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (characteristic.getUuid().equals(CONTROL_UUID)) {
                // A 16-byte control notification is the login challenge and is answered on the
                // same characteristic with AuthChallenge's 16-byte hash. A one-byte notification
                // of 0 means login finished, and 1 and 2 are lock actions; other one-byte values
                // are ignored.
                if (value.length == 16) {
                    byte[] challengeResponse = challenge.computeChallengeResponse(value);
                    gattWriter.enqueueCharacteristicWrite(gatt, notifyCharacteristic, challengeResponse);
                } else if (value.length == 1) {
                    if (value[0] == 0) {
                        listener.onConnected();
                    } else if (value[0] == 2) {
                        listener.onLockAction(LockAction.SECOND);
                    } else if (value[0] == 1) {
                        listener.onLockAction(LockAction.FIRST);
                    }
                }
            } else if (characteristic.getUuid().equals(DATA_UUID)) {
                if (value.length > 0) {
                    switch (value[0]) {
                        case 2:
                            // A six-byte header-2 reply with sub-byte 0 is battery data. Byte 2
                            // indexes AccessRight, and bytes of 0x80 and above are negative, so
                            // they fail the range test. Byte 3 is the state, and bytes 4-5 are a
                            // little-endian voltage, e.g. 10 0E gives 0x0E10 = 3600.
                            if (value.length == 6 && value[1] == 0) {
                                if (value[2] >= 0 && value[2] < AccessRight.values().length) {
                                    BatteryInfo batteryInfo = new BatteryInfo();
                                    batteryInfo.accessRight = AccessRight.values()[value[2]];
                                    batteryInfo.state = value[3];
                                    batteryInfo.voltage = ((value[5] & 0xff) << 8) + (value[4] & 0xff);

                                    listener.onBatteryInfo(batteryInfo);
                                } else {
                                    Timber.tag(TAG).e("Invalid access right in battery info: %s", value[2]);
                                }
                            } else if (value.length >= 2) {
                                // Any other header-2 reply answers requestInfo and is counted
                                // before its sub-byte is checked, so unknown sub-types count too.
                                // Text fields are the bytes after byte 1, decoded with the
                                // platform default charset. These replies rely on requestInfo
                                // having created lockInfo.
                                responseCount++;

                                if (value[1] == 2) {
                                    lockInfo.name = new String(value, 2, value.length - 2);
                                } else if (value[1] == 4) {
                                    lockInfo.firmwareVersion = new String(value, 2, value.length - 2);
                                } else if (value[1] == 3) {
                                    lockInfo.necVersion = new String(value, 2, value.length - 2);
                                } else if (value[1] == 1) {
                                    lockInfo.serialNumber = new String(value, 2, value.length - 2);
                                } else if (value[1] == 6) {
                                    if (value.length >= 3) {
                                        // Byte 2 is read unsigned, so 0xFF and 5 both map to ACE
                                        // and unlisted codes give UNKNOWN. A two-byte reply leaves
                                        // deviceType unchanged but is still counted.
                                        switch (value[2] & 0xff) {
                                            case 0xff:
                                            case 5:
                                                lockInfo.deviceType = AceDeviceInfo.AceDeviceType.ACE;
                                                break;
                                            case 6:
                                                lockInfo.deviceType = AceDeviceInfo.AceDeviceType.ACE_S;
                                                break;
                                            case 7:
                                                lockInfo.deviceType = AceDeviceInfo.AceDeviceType.ACE_GATE_S;
                                                break;
                                            case 8:
                                                lockInfo.deviceType = AceDeviceInfo.AceDeviceType.ACE_MED;
                                                break;
                                            case 9:
                                                lockInfo.deviceType = AceDeviceInfo.AceDeviceType.ACE_GATE;
                                                break;
                                            case 10:
                                                lockInfo.deviceType = AceDeviceInfo.AceDeviceType.ACE_SPLIT;
                                                break;
                                            default:
                                                lockInfo.deviceType = AceDeviceInfo.AceDeviceType.UNKNOWN;
                                                break;
                                        }
                                    }
                                } else {
                                    Timber.tag(TAG).e("Unknown info response");
                                }

                                // Fires only when the count equals expectedCount exactly, so the
                                // fifth reply of any sub-type delivers lockInfo.
                                if (responseCount == expectedCount) {
                                    listener.onDeviceInfo(lockInfo);
                                }
                            }
                            break;
                        case 1:
                            if (value.length == 6 && value[1] == 2) {
                                // Bytes 2-5 are read as a little-endian count of seconds; this
                                // reply then only reaches the verbose log.
                                long time = (long) ((value[5] & 0xff) << 24) + ((value[4] & 0xff) << 16) + ((value[3] & 0xff) << 8) + (value[2] & 0xff);

                                new Date(time * 1000);
                                Timber.v("onGetTimeResponse called.");
                            } else if (value.length >= 2 && value[1] == 3) {
                                if (value.length == 6) {
                                    // Sub 3 reports through the static AceCallback.onTimeSet
                                    // rather than the listener, whatever the length.
                                    AceCallback.onTimeSet();
                                } else {
                                    AceCallback.onTimeSet();
                                }
                            } else if (value.length >= 2 && value[1] == 0) {
                                // Sub-0 replies answer requestLogEntries, and each one counts.
                                // Six-byte replies also add a schedule built from two
                                // little-endian 16-bit values, e.g. bytes 2-5 of 10 0E 20 1C give
                                // 3600 and 7200.
                                responseCount++;
                                if (value.length == 6) {
                                    int startSeconds = ((value[3] & 0xff) << 8) + (value[2] & 0xff);
                                    int endSeconds = ((value[5] & 0xff) << 8) + (value[4] & 0xff);

                                    schedules.add(new AceSetting(startSeconds, endSeconds));
                                }

                                // onSettings is called only when at least one schedule arrived.
                                // Otherwise the static AceCallback.onSchedulesRead() is used.
                                if (responseCount == expectedCount) {
                                    if (schedules.isEmpty()) {
                                        AceCallback.onSchedulesRead();
                                    } else {
                                        listener.onSettings(new DeviceSettings(schedules));
                                    }
                                }
                            } else if (value.length >= 2 && value[1] == 1) {
                                // Sub-1 replies count toward the same expectedCount. When the
                                // counts meet, a count of 0 or 1 calls the static
                                // onScheduleWritten and a larger count calls onReady.
                                responseCount++;
                                if (responseCount == expectedCount) {
                                    if (responseCount == 0) {
                                        AceCallback.onScheduleWritten();
                                    } else if (responseCount == 1) {
                                        AceCallback.onScheduleWritten();
                                    } else {
                                        listener.onReady();
                                    }
                                }
                            }
                            break;
                        case 0:
                            // Status reply, exactly 10 bytes: status code, battery state, sequence,
                            // hour offset, then param1 and param2 as 16-bit little-endian values.
                            if (value.length == 10 && value[1] == 3) {
                                // The range tests keep a negative or too-large index byte from
                                // throwing, and such a reply is logged instead. e.g. bytes 6-9 of
                                // 01 00 FF 00 give param1 1 and param2 255.
                                if (value[2] >= 0 && value[2] < Weekday.values().length
                                        && value[3] >= 0 && value[3] < AccessRight.values().length) {
                                    AceStatus status = new AceStatus();
                                    status.errorCode = Weekday.values()[value[2]];
                                    status.batteryState = AccessRight.values()[value[3]];
                                    status.sequence = value[4];
                                    status.timeZoneHours = value[5];
                                    status.param1 = ((value[7] & 0xff) << 8) + (value[6] & 0xff);
                                    status.param2 = ((value[9] & 0xff) << 8) + (value[8] & 0xff);

                                    listener.onStatus(status);
                                } else {
                                    Timber.tag(TAG).e("Invalid status data from lock: %s", Arrays.toString(value));
                                }
                            }
                            break;
                        case 3:
                            // A three-byte start reply makes a fresh buffer. Byte 2 then selects
                            // whether the system-log start packet (1) or the lock-log start packet
                            // (2) is queued on the data characteristic.
                            if (value.length == 3 && value[1] == 0) {
                                logBuffer = new ByteArrayOutputStream();

                                if (value[2] == 1) {
                                    gattWriter.enqueueCharacteristicWrite(LockConnection.this.gatt, writeCharacteristic, PacketEncoder.buildSystemLogStart());
                                } else if (value[2] == 2) {
                                    gattWriter.enqueueCharacteristicWrite(LockConnection.this.gatt, writeCharacteristic, PacketEncoder.buildLockLogStart());
                                }
                            } else if (value.length >= 2 && (value[1] == 1 || value[1] == 2)) {
                                // Fourteen-byte replies are chunks whose 12 payload bytes are
                                // appended. Any other length ends the transfer, and its result
                                // only reaches the verbose log. Chunks need an earlier start
                                // reply, since only that creates logBuffer.
                                if (value.length == 14) {
                                    logBuffer.write(value, 2, value.length - 2);
                                    logBuffer.size();
                                    Timber.v("onLogProgress called.");
                                } else if (value[1] == 1) {
                                    logBuffer.toByteArray();
                                    Timber.v("onSystemLogResponse called.");
                                } else {
                                    logBuffer.toByteArray();
                                    Timber.v("onLockLogResponse called.");
                                }
                            }
                            break;
                        case 4:
                        case 6:
                        case 7:
                        default:
                            // Headers 4, 6, 7 and any unlisted value are only logged. Case 5 below
                            // is still reached by its own label, because a default label's
                            // position does not affect matching.
                            Timber.tag(TAG).e("Unknown header for data packet: %s", value[0]);
                            break;
                        case 5:
                            // Sub 0 reports the button setting and sub 1 the audio setting. The
                            // flag is true only for exactly three bytes with byte 2 equal to 0,
                            // and false for any other shape.
                            if (value.length >= 2) {
                                if (value[1] == 0) {
                                    if (value.length == 3 && value[2] == 0) {
                                        listener.onButtonSetting(true);
                                    } else {
                                        listener.onButtonSetting(false);
                                    }
                                } else if (value[1] == 1) {
                                    if (value.length == 3 && value[2] == 0) {
                                        listener.onAudioSetting(true);
                                    } else {
                                        listener.onAudioSetting(false);
                                    }
                                }
                            }
                            break;
                    }
                } else {
                    Timber.tag(TAG).e("Invalid data length (1) from lock with data: %s", Arrays.toString(value));
                }
            } else {
                // A notification from any other characteristic drops the connection.
                gatt.disconnect();
            }
        }

        @Override
        public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Each successful descriptor write advances the queue and marks its characteristic
            // enabled. Once both flags are set, a session with a challenge queues the 20-byte
            // login packet on the control characteristic, and onConnected comes later from the
            // one-byte 0 notification. Without a challenge, onConnected fires at once.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                gattWriter.onWriteComplete(gatt);
                if (descriptor.getCharacteristic().getUuid().equals(LockConnection.CONTROL_UUID)) {
                    controlEnabled = true;
                } else if (descriptor.getCharacteristic().getUuid().equals(LockConnection.DATA_UUID)) {
                    dataEnabled = true;
                }

                if (controlEnabled && dataEnabled) {
                    if (challenge != null) {
                        byte[] authPacket = PacketEncoder.buildPacket(challenge);
                        gattWriter.enqueueCharacteristicWrite(gatt, notifyCharacteristic, authPacket);
                    } else {
                        listener.onConnected();
                    }
                }
            } else {
                Timber.tag(TAG).e("onDescriptorWrite FAILED, status: %s", status);
                gatt.disconnect();
            }
        }
    };
    private final Context context;
    /**
     * Created by requestLogEntries; six-byte header-1 sub-0 replies add to it.
     */
    private List<AceSetting> schedules;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private ByteArrayOutputStream logBuffer;
    /**
     * Taken from connect or connectDelayed; used for the login packet and to answer the 16-byte
     * challenge. Null skips the login step.
     */
    private AuthChallenge challenge;
    private boolean controlEnabled;
    private boolean dataEnabled;
    /**
     * Created by requestInfo and filled field by field from header-2 replies.
     */
    private AceDeviceInfo lockInfo;

    public LockConnection(Context context) {
        Timber.tag(TAG).d("initialize: null callback");
        this.context = context;
        this.gattWriter = new GattWriteQueue();
    }

    /**
     * Resets the retry and delay flags for a new session. autoConnect is false, so connectGatt
     * asks for a direct connection.
     */
    public final void connect(BluetoothDevice device, AuthChallenge challenge) {
        this.challenge = challenge;
        firstAttempt = true;
        delayBeforeDiscover = false;

        gatt = device.connectGatt(context, false, gattCallback);
    }

    /**
     * Same as connect, except discovery waits one second after the link comes up.
     */
    public final void connectDelayed(BluetoothDevice device, AuthChallenge challenge) {
        this.challenge = challenge;
        firstAttempt = true;
        delayBeforeDiscover = true;

        gatt = device.connectGatt(context, false, gattCallback);
    }

    /**
     * Only asks for a disconnect; cleanup runs when the disconnected state callback arrives.
     */
    public final void disconnect() {
        if (gatt != null) gatt.disconnect();
    }

    /**
     * Requires a finished discovery, since writeCharacteristic is set there.
     */
    public final void setLockMode(int lockMode, boolean continuousScan) {
        gattWriter.enqueueCharacteristicWrite(gatt, writeCharacteristic, PacketEncoder.buildLockMode(lockMode, continuousScan));
    }

    /**
     * Queues ten header-1 sub-0 requests, one per listed value, and expects ten replies, which are
     * collected as AceSetting schedules. Counters and the list are reset before queuing so that no
     * reply is counted against stale values.
     */
    public final void requestLogEntries() {
        int[] claims = new int[]{2, 4, 6, 8, 10, 12, 14, 16, 20, 76};

        expectedCount = claims.length;
        responseCount = 0;
        schedules = new ArrayList<>();

        for (int claim : claims) {
            gattWriter.enqueueCharacteristicWrite(gatt, writeCharacteristic, PacketEncoder.buildLogRequest(claim));
        }
    }

    public final void requestInfo() {
        // Resets the accumulator and counters before queuing, so the five replies fill this
        // lockInfo and meet expectedCount 5.
        lockInfo = new AceDeviceInfo();

        responseCount = 0;
        expectedCount = 5;

        // name
        gattWriter.enqueueCharacteristicWrite(gatt, writeCharacteristic, PacketEncoder.buildInfoRequest(2));
        // firmware version
        gattWriter.enqueueCharacteristicWrite(gatt, writeCharacteristic, PacketEncoder.buildInfoRequest(4));
        // NEC version
        gattWriter.enqueueCharacteristicWrite(gatt, writeCharacteristic, PacketEncoder.buildInfoRequest(3));
        // device type
        gattWriter.enqueueCharacteristicWrite(gatt, writeCharacteristic, PacketEncoder.buildInfoRequest(6));
        // serial number
        gattWriter.enqueueCharacteristicWrite(gatt, writeCharacteristic, PacketEncoder.buildInfoRequest(1));
    }

    /**
     * Descriptor written with ENABLE_NOTIFICATION_VALUE on both characteristics during setup.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_UUID = UUID.fromString("00003000-1212-efde-1523-785feabcd124");
    private static final UUID CONTROL_UUID = UUID.fromString("00003001-1212-efde-1523-785feabcd124");
    private static final UUID DATA_UUID = UUID.fromString("00003002-1212-efde-1523-785feabcd124");
}
