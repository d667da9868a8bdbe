/*
 * Reads and writes the settings of an ACE lock over one LockConnection. start installs
 * AceSetCallback and connects; on connection the callback starts a repeating SettingsTimerTask and
 * asks for device info, and the info, battery and settings replies are stored on dataManager's
 * thread and passed to the LockSettingsOperation hooks. sendConfig, onSettingsApplied and complete
 * turn requests into packets queued on the connection's gattWriter. The lock's answers come back
 * as result, blacklist or auth callbacks that end in onSettingsResult. deviceType, learned from
 * the device info, is carried into each settings event that follows.
 */
package se.dravavia.tesapp.managers.ace;

import java.util.ArrayList;
import java.util.List;

import se.dravavia.android.ble.AceCallback;
import se.dravavia.android.ble.LockConnection;
import se.dravavia.android.ble.PacketEncoder;
import se.dravavia.android.ble.settings.AccessRight;
import se.dravavia.android.ble.settings.AceDeviceInfo;
import se.dravavia.android.ble.settings.AceSetting;
import se.dravavia.android.ble.settings.AceStatus;
import se.dravavia.android.ble.settings.BatteryInfo;
import se.dravavia.android.ble.settings.DeviceSettings;
import se.dravavia.android.ble.settings.Weekday;
import se.dravavia.android.network.dtos.LockDto;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.managers.lock.AceLockMapper;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockError;
import se.dravavia.tesapp.managers.lock.LockListener;
import se.dravavia.tesapp.managers.lockadapter.AceEvent;
import se.dravavia.tesapp.managers.lockadapter.AndroidLockAdapter;
import se.dravavia.tesapp.managers.lock.operation.LockSettingsOperation;
import se.dravavia.tesapp.managers.lock.operation.SettingsTimerTask;

/**
 * Connects to an ACE lock, applies {@link DeviceSettings} and blacklist changes to it and
 * reports the result to the listener.
 */
public final class AceSet extends LockSettingsOperation {

    LockConnection communicator;
    /**
     * Set by start; onConnected asks for device info only when it is true.
     */
    boolean started;

    public AceSet(DataManager dataManager, LockConnection communicator) {
        super(dataManager);
        this.communicator = communicator;
    }

    @Override
    public void start(final LockInfo lockInfo, LockDevice session, LockListener listener) {
        super.start(lockInfo, session, listener);

        // Installed before connecting so the connection events of this run reach this operation.
        communicator.listener = new AceSetCallback();

        started = true;
        communicator.connectDelayed(lockConfig.device, null);
    }


    @Override
    public void sendConfig(AceEvent event) {
        // The event payload must be a DeviceSettings, or the cast throws.
        DeviceSettings settings = (DeviceSettings) event.getPayload();
        // Flag bits: CCW direction adds 0x01 and boost 0x02, so both together give 3.
        int premask = 0;
        if (settings.lockDirection == DeviceSettings.LockDirection.CCW) {
            premask += 0x01;
        }

        if (settings.boost) {
            premask += 0x02;
        }

        // The warning flags sit in the high byte: sound gives 0x8000, light 0x4000, both 0xC000.
        int warnMask = 0;
        if (settings.warnSound) {
            warnMask += 0x80 << 8;
        }

        if (settings.warnLight) {
            warnMask += 0x40 << 8;
        }

        // Stays 0xf0 for any power other than NORMAL or BOOSTED.
        int txPower = 0xf0;
        if (settings.txPower == DeviceSettings.TxPower.NORMAL) {
            txPower = 0xf8; //-8
        } else if (settings.txPower == DeviceSettings.TxPower.BOOSTED) {
            txPower = 0x00; //0
        }

        txPower &= 0xff ;

        // Each setting is an address/value pair
        List<AceSetting> aceSettings = new ArrayList<>(10);
        aceSettings.add(new AceSetting(2, settings.audio.ordinal()));
        aceSettings.add(new AceSetting(4, settings.audioMin));
        aceSettings.add(new AceSetting(6, settings.audioMax));
        aceSettings.add(new AceSetting(8, settings.lockType.ordinal()));
        aceSettings.add(new AceSetting(10, premask));
        aceSettings.add(new AceSetting(12, settings.lockLevel));
        aceSettings.add(new AceSetting(14, settings.hasReed ? 1 : 0));
        aceSettings.add(new AceSetting(16, settings.button.ordinal()));
        aceSettings.add(new AceSetting(20, warnMask));
        aceSettings.add(new AceSetting(76, txPower));
        // Both counters are set before the first write is queued; expectedCount equals the ten
        // settings listed above.
        communicator.expectedCount = aceSettings.size();
        communicator.responseCount = 0;
        for (AceSetting setting : aceSettings) {
            communicator.gattWriter.enqueueCharacteristicWrite(communicator.gatt, communicator.writeCharacteristic,
                    PacketEncoder.buildLogRangeRequest(setting.address, setting.value));
        }
    }


    @Override
    public void onSettingsApplied(final String deviceAddress) {
        byte[] address = new byte[6];
        // Both ':' and '.' separators are stripped, and what remains must be exactly twelve hex
        // digits in either case.
        String hex = deviceAddress.replace(":", "").replace(".", "");
        if (hex.matches("^[0-9A-Fa-f]{12}$")) {
            // The address bytes are sent in reverse order
            address[5] = (byte) ((Character.digit(hex.charAt(0), 16) << 4) + Character.digit(hex.charAt(1), 16));
            address[4] = (byte) ((Character.digit(hex.charAt(2), 16) << 4) + Character.digit(hex.charAt(3), 16));
            address[3] = (byte) ((Character.digit(hex.charAt(4), 16) << 4) + Character.digit(hex.charAt(5), 16));
            address[2] = (byte) ((Character.digit(hex.charAt(6), 16) << 4) + Character.digit(hex.charAt(7), 16));
            address[1] = (byte) ((Character.digit(hex.charAt(8), 16) << 4) + Character.digit(hex.charAt(9), 16));
            address[0] = (byte) ((Character.digit(hex.charAt(10), 16) << 4) + Character.digit(hex.charAt(11), 16));
            // Example: AA:BB:CC:DD:EE:01 is sent as the bytes 01 EE DD CC BB AA.
            communicator.gattWriter.enqueueCharacteristicWrite(communicator.gatt, communicator.writeCharacteristic,
                    PacketEncoder.buildAuthPacket(address));
            return;
        }
        // A malformed address goes through the callback's onAddBlacklist(false) and so ends in
        // ADD_BLACKLIST_FAILED.
        communicator.listener.onAddBlacklist(false);
    }


    @Override
    public void complete() {
        communicator.gattWriter.enqueueCharacteristicWrite(communicator.gatt, communicator.writeCharacteristic, PacketEncoder.buildLogDone());
    }

    @Override
    public void init(int mode, LockListener listener) {
        super.init(mode, listener);
        communicator.setLockMode(AceLockMapper.toAceOperation(mode), true);
    }

    @Override
    public void onTimeout() {
        // A ping is queued only while a GATT connection exists; otherwise the timeout does
        // nothing.
        if (communicator.gatt != null) {
            communicator.gattWriter.enqueueCharacteristicWrite(communicator.gatt, communicator.writeCharacteristic, PacketEncoder.ping());
        }
    }

    @Override
    public void stop() {
        super.stop();
        communicator.disconnect();
    }

    /**
     * Maps the reported product to the numeric device type that is stored and passed to
     * AndroidLockAdapter; an unlisted value is logged and treated as 5, the ACE value.
     */
    private static int toDeviceType(AceDeviceInfo.AceDeviceType productId) {
        switch (productId) {
            case ACE:
                return 5;
            case ACE_MED:
                return 8;
            case ACE_GATE:
                return 9;
            case ACE_S:
                return 6;
            case ACE_GATE_S:
                return 7;
            case ACE_SPLIT:
                return 10;
            default:
                timber.log.Timber.wtf("Got product id %s", productId.toString());
                return 5;
        }
    }


    @Override
    public String toString() {
        return "AceSet";
    }

    /**
     * Takes care of the incoming Ace events and reports the result to the listener.
     */
    final class AceSetCallback extends AceCallback {

        private int deviceType;


        @Override
        public void onConnected() {
            // Replaces any earlier timeout task, then runs SettingsTimerTask at once and every 80
            // seconds after.
            cancelTimer();
            timeoutTask = new SettingsTimerTask(AceSet.this);
            timer.scheduleAtFixedRate(timeoutTask, 0, 80000);

            // Only a session begun by start requests device info; otherwise pending handler work
            // is cleared.
            if (started) {
                communicator.gattWriter.enqueueCharacteristicWrite(communicator.gatt, communicator.writeCharacteristic,
                        PacketEncoder.buildInfoRequest(0));
            } else {
                handler.removeCallbacksAndMessages(null);
            }
        }


        @Override
        public void onAuthError(int error) {
            // Every auth error code is reported as INVALID_KEYS with result 1, after the timeout
            // task is cancelled.
            LockError state = LockError.INVALID_KEYS;
            cancelTimer();
            onSettingsResult((short) 1, state);
        }


        @Override
        public void onClearBlacklist(boolean success) {
            if (success) {
                // Result 0 with no error means success; in this class result 1 always comes with a
                // LockError.
                onSettingsResult((short) 0, null);
            } else {
                onSettingsResult((short) 1, LockError.CLEAR_BLACKLIST_FAILED);
            }
        }


        @Override
        public void onAddBlacklist(boolean success) {
            if (success) {
                onSettingsResult((short) 0, null);
            } else {
                onSettingsResult((short) 1, LockError.ADD_BLACKLIST_FAILED);
            }
        }


        @Override
        public void onDisconnected(int reason) {
            handler.removeCallbacksAndMessages(null);
            listener.onUnlocked();
        }

        @Override
        public void onReady() {
            onConfigSet();
        }

        @Override
        public void onLockEvent(DeviceSettings value) {
            // deviceType is 0 until onDeviceInfo has run, so settings that arrive first carry type
            // 0.
            AndroidLockAdapter lockSettings = new AndroidLockAdapter(value, deviceType);
            onConfigReceived(lockSettings);
            clearHandler();
        }


        @Override
        public void onResult(AceStatus result) {
            // Status codes are read against Weekday constants: SUCCESS gives result 0, TIMEOUT
            // goes to the listener without a result, and any other code reports UNKNOWN.
            if (result.errorCode == Weekday.SUCCESS) {
                onSettingsResult((short) 0, null);
            } else if (result.errorCode == Weekday.TIMEOUT) {
                listener.onTimeout();
            } else {
                onSettingsResult((short) 1, LockError.UNKNOWN);
            }
        }


        @Override
        public void onDeviceInfo(final AceDeviceInfo deviceInfo) {
            // The type is kept for later onLockEvent calls before log entries are requested.
            deviceType = toDeviceType(deviceInfo.deviceType);
            communicator.requestLogEntries();

            // Each save is queued on the data manager thread, apart from this callback.
            dataManager.runOnDataManagerThread(() -> saveSerialNumber(deviceInfo));
            dataManager.runOnDataManagerThread(() -> saveDeviceType(deviceInfo));
            dataManager.runOnDataManagerThread(() -> saveDeviceName(deviceInfo));

            // The firmware string needs at least two ':'-separated parts; "1.2:3.4" with
            // necVersion 5 gives H1.2_S3.4_NEC5_BC0.0.0.
            final String[] versions = deviceInfo.firmwareVersion.split(":");
            final String firmwareVersion = String.format("H%s_S%s_NEC%s_BC0.0.0",
                    versions[0], versions[1], deviceInfo.necVersion);
            dataManager.runOnDataManagerThread(() -> saveFirmwareVersion(firmwareVersion));

            // Reported once the saves are queued, not once they finish.
            onLockInfoReceived(lockInfo);
        }

        @Override
        public void onBatteryUpdate(final BatteryInfo batteryInfo) {
            // Each battery report triggers another info request on the connection.
            communicator.requestInfo();
            dataManager.runOnDataManagerThread(() -> updateBatteryLevel(batteryInfo));

            // CRITICAL and EMPTY both store Critical; any other access right stores only the
            // voltage.
            switch (batteryInfo.accessRight) {
                case AccessRight.BATTERY_OK:
                    dataManager.runOnDataManagerThread(this::reportBatteryOk);
                    break;
                case AccessRight.BATTERY_LOW:
                    dataManager.runOnDataManagerThread(this::reportBatteryLow);
                    break;
                case AccessRight.BATTERY_CRITICAL:
                case AccessRight.BATTERY_EMPTY:
                    dataManager.runOnDataManagerThread(this::reportBatteryCritical);
                    break;
            }
        }

        private void updateBatteryLevel(BatteryInfo batteryInfo) {
            dataManager.setBattLevel(lockInfo, batteryInfo.voltage);
        }

        private void reportBatteryOk() {
            dataManager.setBattStatus(lockInfo, LockDto.BatteryStatus.OK);
        }

        private void reportBatteryLow() {
            dataManager.setBattStatus(lockInfo, LockDto.BatteryStatus.Low);
        }

        private void reportBatteryCritical() {
            dataManager.setBattStatus(lockInfo, LockDto.BatteryStatus.Critical);
        }

        private void saveDeviceType(AceDeviceInfo deviceInfo) {
            dataManager.setDeviceType(lockInfo, toDeviceType(deviceInfo.deviceType));
        }

        private void saveSerialNumber(final AceDeviceInfo deviceInfo) {
            dataManager.setSerialNumber(lockInfo, deviceInfo.serialNumber);
        }

        private void saveDeviceName(final AceDeviceInfo deviceInfo) {
            String deviceName;
            // A display name is stored for each listed product; unlisted types get "Unknown".
            switch (deviceInfo.deviceType) {
                case ACE:
                    deviceName = "CareLock Ace";
                    break;
                case ACE_MED:
                    deviceName = "CareLock Med";
                    break;
                case ACE_GATE:
                    deviceName = "CareLock Ace Gate";
                    break;
                case ACE_S:
                    deviceName = "CareLock Ace S";
                    break;
                case ACE_GATE_S:
                    deviceName = "CareLock Ace Gate S";
                    break;
                case ACE_SPLIT:
                    deviceName = "CareLock Ace Split";
                    break;
                default:
                    deviceName = "Unknown";
                    break;
            }
            dataManager.setDeviceName(lockInfo, deviceName);
        }

        private void saveFirmwareVersion(String firmwareVersion) {
            dataManager.setInstalledFirmwareVersion(lockInfo, firmwareVersion);
        }

    }
}
