/*
 * Reads, writes and exercises a Bluetooth lock's configuration, each request running on its own
 * new thread with its own channel, which is closed when the request ends. start reads the lock,
 * extended and short configuration blocks over one channel, posts firmware, battery, serial number
 * and device name updates to the data manager thread, then hands the combined CommonLockAdapter to
 * the listener. init runs a lock or unlock command, and sendConfig writes the lock and extended
 * blocks back. Failures on each path become a LockError reported through onSettingsResult with
 * result 1.
 */
package se.dravavia.tesapp.managers.lock.bt.session;

import java.io.IOException;

import timber.log.Timber;
import se.dravavia.android.network.dtos.LockDto;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.managers.bt.BtConnectionFactory;
import se.dravavia.tesapp.managers.bt.commonlock.CommandChannel;
import se.dravavia.tesapp.managers.bt.commonlock.LockException;
import se.dravavia.tesapp.managers.bt.command.BaseCommand;
import se.dravavia.tesapp.managers.bt.command.ExtendedConfigCommand;
import se.dravavia.tesapp.managers.bt.protocol.command.LockCommand;
import se.dravavia.tesapp.managers.bt.command.LockConfigCommand;
import se.dravavia.tesapp.managers.bt.command.ShortConfigCommand;
import se.dravavia.tesapp.managers.bt.protocol.command.UnlockCommand;
import se.dravavia.tesapp.managers.bt.command.WriteExtendedConfigCommand;
import se.dravavia.tesapp.managers.bt.command.WriteLockConfigCommand;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockError;
import se.dravavia.tesapp.managers.lock.LockListener;
import se.dravavia.tesapp.managers.lock.LockManager;
import se.dravavia.tesapp.managers.lockadapter.AceEvent;
import se.dravavia.tesapp.managers.lockadapter.CommonLockAdapter;
import se.dravavia.tesapp.managers.lock.operation.LockSettingsOperation;

public final class BtSettingsManager extends LockSettingsOperation {

    public BtSettingsManager(DataManager dataMgr) {
        super(dataMgr);
    }

    @Override
    public void start(LockInfo lockInfo, LockDevice lockDevice, LockListener listener) {
        super.start(lockInfo, lockDevice, listener);
        // The read runs on a new thread; the caller returns at once and the outcome arrives
        // through the listener callbacks.
        new Thread(() -> readConfiguration(lockDevice)).start();
    }

    @Override
    public void complete() {
    }

    @Override
    public void init(int action, LockListener listener) {
        super.init(action, listener);
        // Only LOCK and UNLOCK send a command; any other action stops after super.init. Both
        // commands run against the lockConfig device field.
        switch (action) {
            case LockManager.OperationType.LOCK:
                runOperationAsync(new LockCommand(), lockConfig);
                break;
            case LockManager.OperationType.UNLOCK:
                runOperationAsync(new UnlockCommand(), lockConfig);
                break;
        }
    }

    private void runOperationAsync(BaseCommand operation, final LockDevice device) {
        new Thread(() -> executeOperation(device, operation)).start();
    }

    /**
     * Once the command returns, success is reported as result 0 with no error; the channel is
     * closed in finally if it was opened.
     */
    private void executeOperation(LockDevice device, BaseCommand operation) {
        CommandChannel connection = null;
        try {
            connection = openConnection(device);
            operation.execute(null, connection);
            onSettingsResult((short) 0, null);
        } catch (LockException e) {
            Timber.i(e, "BT got LockException when performing operation.");
            reportLockError(e);
        } catch (IOException e) {
            Timber.i(e, "BT got IOException when performing operation.");
            onSettingsResult((short) 1, LockError.CONNECTION_FAILED);
        } catch (Exception e) {
            Timber.i(e, "BT got Exception when performing operation.");
            onSettingsResult((short) 1, LockError.UNKNOWN);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Codes 71, 120 and 135 map to specific errors; any other code becomes UNKNOWN.
     */
    private void reportLockError(LockException exception) {
        LockError error = LockError.UNKNOWN;
        switch (exception.errorCode) {
            case 71:
                error = LockError.INVALID_KEYS;
                break;
            case 120:
                error = LockError.CONNECTION_FAILED;
                break;
            case 135:
                error = LockError.TIMED_OUT;
                break;
        }
        onSettingsResult((short) 1, error);
    }

    private void readConfiguration(final LockDevice configDevice) {
        CommandChannel connection = null;
        try {
            String address = configDevice.device.getAddress();
            Timber.i("%s Getting configuration from %s", this, address);
            final LockConfigCommand lockConfigCmd = new LockConfigCommand();
            final ExtendedConfigCommand extendedConfigCmd = new ExtendedConfigCommand();
            final ShortConfigCommand shortConfigCmd = new ShortConfigCommand();
            // One channel serves all three reads, run in the order lock, extended, short; a
            // failure in any read skips every update and callback below.
            connection = BtConnectionFactory.getInstance().open(address);
            lockConfigCmd.execute(null, connection);
            extendedConfigCmd.execute(null, connection);
            shortConfigCmd.execute(null, connection);
            CommonLockAdapter lockAdapter = new CommonLockAdapter(
                    lockConfigCmd.lockConfig,
                    extendedConfigCmd.extendedConfig,
                    shortConfigCmd.shortConfig
            );
            // Each update is posted separately to the data manager thread and reads the finished
            // command objects, which this thread does not touch again.
            dataManager.runOnDataManagerThread(() -> updateFirmwareVersion(shortConfigCmd));
            dataManager.runOnDataManagerThread(() -> updateBattLevel(lockConfigCmd));
            dataManager.runOnDataManagerThread(() -> updateBattStatus(lockConfigCmd));
            dataManager.runOnDataManagerThread(() -> updateSerialNumber(lockConfigCmd));
            dataManager.runOnDataManagerThread(() -> updateDeviceName(lockConfigCmd));
            onLockInfoReceived(lockInfo);
            onConfigReceived(lockAdapter);
            clearHandler();
        } catch (LockException e) {
            Timber.i(e, "BT got LockException when requesting operation.");
            reportLockError(e);
        } catch (IOException e) {
            Timber.i(e, "BT got IOException when requesting configuration.");
            onSettingsResult((short) 1, LockError.CONNECTION_FAILED);
        } catch (Exception e) {
            Timber.i(e, "BT got Exception when requesting configuration.");
            onSettingsResult((short) 1, LockError.UNKNOWN);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    private void updateFirmwareVersion(ShortConfigCommand shortConfigCmd) {
        dataManager.setInstalledFirmwareVersion(lockInfo, shortConfigCmd.shortConfig.toVersionString());
    }

    private void updateBattLevel(LockConfigCommand lockConfigCmd) {
        dataManager.setBattLevel(lockInfo, lockConfigCmd.getBatteryLevel());
    }

    private void updateBattStatus(LockConfigCommand lockConfigCmd){
        // Critical takes precedence over Low; with neither flag set the status stays OK.
        LockDto.BatteryStatus status = LockDto.BatteryStatus.OK;
        if (lockConfigCmd.isBadBattery()) {
            status = LockDto.BatteryStatus.Critical;
        } else if (lockConfigCmd.isLowBattery()) {
            status = LockDto.BatteryStatus.Low;
        }
        dataManager.setBattStatus(lockInfo, status);
    }

    private void updateSerialNumber(LockConfigCommand lockConfigCmd) {
        // The serial number bytes are decoded with the platform default charset.
        dataManager.setSerialNumber(lockInfo, new String(lockConfigCmd.lockConfig.serialNumber));
    }

    private void updateDeviceName(LockConfigCommand lockConfigCmd) {
        String deviceName = "CareLock Standard";
        // lockType values 1 to 4 each select a name; any other value keeps the default, which
        // equals the type 1 name.
        switch (lockConfigCmd.lockConfig.lockType) {
            case 1:
                deviceName = "CareLock Standard";
                break;
            case 2:
                deviceName = "CareLock Gate";
                break;
            case 3:
                deviceName = "CareLock ASSA 2000";
                break;
            case 4:
                deviceName = "CareLock 4k";
                break;
        }
        dataManager.setDeviceName(lockInfo, deviceName);
    }

    @Override
    public void sendConfig(final AceEvent data) {
        new Thread(() -> saveConfiguration(data)).start();
    }

    private void saveConfiguration(AceEvent data) {
        CommandChannel connection = null;
        try {
            Timber.i("%s save configuration to %s", this, lockConfig.device.getAddress());
            connection = openConnection(lockConfig);
            // The adapter is cast to CommonLockAdapter, so an adapter of another type ends in the
            // generic Exception branch and is reported as UNKNOWN.
            CommonLockAdapter adapter = (CommonLockAdapter) data.getAdapter();
            WriteLockConfigCommand writeLockConfig = new WriteLockConfigCommand(adapter.lock);
            WriteExtendedConfigCommand writeExtendedConfig = new WriteExtendedConfigCommand(adapter.lockInfo);

            writeLockConfig.execute(null, connection);
            // Lock config is written before extended config; if the first write throws, the second
            // is not attempted and onConfigSet is not called.
            writeExtendedConfig.execute(null, connection);
            onConfigSet();
        } catch (LockException e) {
            Timber.i(e, "BT got LockException when saving configuration.");
            reportLockError(e);
        } catch (IOException e) {
            Timber.i(e, "BT got IOException when when saving configuration.");
            onSettingsResult((short) 1, LockError.CONNECTION_FAILED);
        } catch (Exception e) {
            Timber.i(e, "BT got Exception when saving configuration.");
            onSettingsResult((short) 1, LockError.UNKNOWN);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Opens a channel and runs a LockConfigCommand on it before returning it; on IOException the
     * channel is closed and the exception rethrown, so the caller does not receive a channel whose
     * first read failed.
     */
    private static CommandChannel openConnection(LockDevice device) throws IOException {
        CommandChannel connection = BtConnectionFactory.getInstance().open(device.device.getAddress());
        try {
            LockConfigCommand lockConfigCommand = new LockConfigCommand();
            lockConfigCommand.execute(null, connection);
            return connection;
        } catch (IOException exception) {
            connection.close();
            throw exception;
        }
    }

    @Override
    public void onSettingsApplied(String configId) {
        // NO-OP
    }

    @Override
    public void onTimeout() {
        // NO-OP
    }

    @Override
    public String toString() {
        return "BtSet";
    }

}
