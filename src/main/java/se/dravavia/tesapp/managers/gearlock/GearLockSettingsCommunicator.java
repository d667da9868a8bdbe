package se.dravavia.tesapp.managers.gearlock;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Random;

import se.dravavia.android.network.dtos.LockDto;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.managers.bluetooth.ConnectionInfo;
import se.dravavia.tesapp.managers.bluetooth.GearLockThread;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockError;
import se.dravavia.tesapp.managers.lock.LockListener;
import se.dravavia.tesapp.managers.lockadapter.AceEvent;
import se.dravavia.tesapp.managers.lockadapter.GearLockAdapter;
import se.dravavia.tesapp.managers.lock.operation.LockSettingsOperation;

/**
 * A {@link LockSettingsOperation} for GearLock.
 * Retrieves the firmware version and battery level from the lock, stores them
 * together with a serial number, and writes settings to the lock.
 */

public final class GearLockSettingsCommunicator extends LockSettingsOperation {

	private String address;

	public GearLockSettingsCommunicator(DataManager dataManager) {
		super(dataManager);
	}

	@Override
	public final void start(LockInfo lockInfo, final LockDevice scanRecord, LockListener listener) {
		super.start(lockInfo, scanRecord, listener);
		new Thread(() -> syncLock(scanRecord)).start();
	}

	@Override
	public final void sendConfig(AceEvent event) {
		new Thread(() -> writeSettings(event)).start();
	}

	@Override
	public final void complete() {
		//Nothing to do
	}

	/**
	 * Creates a new {@link GearLockThread} and attempts to connect to the lock
	 * at the address of the scanned device.
	 * <ul><li>Retrieve the firmware version and save it to the DB</li>
	 *     <li>Retrieve the battery level, save it and the battery status to the DB</li>
	 *     <li>Save the serial number of the device, or a random one if it has none</li>
	 *     <li>Set device name to GearLock</li>
	 * </ul>
	 * Any error is reported as {@link LockError#CONNECTION_FAILED}.
	 */
	private void syncLock(LockDevice scanRecord) {
		address = scanRecord.device.getAddress();
		address = address.replace(":", "");

		GearLockThread session = new GearLockThread(address);

		try {
			if (session.connect()) {
				final int batteryLevel = session.readBatteryLevel();

				// query the installed firmware version
				int rcFirmwareVersion = session.queryValue((short) 99, 48);

				final int firmwareVersion = rcFirmwareVersion;
				dataManager.runOnDataManagerThread(() -> setFirmwareVersion(firmwareVersion));
				dataManager.runOnDataManagerThread(() -> setBatteryLevel(batteryLevel));
				dataManager.runOnDataManagerThread(() -> setBatteryStatus(batteryLevel));
				dataManager.runOnDataManagerThread(() -> setSerialNumber(scanRecord));
				dataManager.runOnDataManagerThread(() -> setDeviceName());

				onLockInfoReceived(lockInfo);

				final ConnectionInfo connectionInfo = new ConnectionInfo();

				final GearLockAdapter ace = new GearLockAdapter(connectionInfo);
				ace.timeout = 10;

				onConfigReceived(ace);

			} else {
				onSettingsResult((short) 1, LockError.CONNECTION_FAILED);
			}
		} catch (Exception e) {
			onSettingsResult((short) 1, LockError.CONNECTION_FAILED);
		} finally {
			closeSession(session);
		}
	}

	private void setFirmwareVersion(int version) {
		dataManager.setInstalledFirmwareVersion(lockInfo, String.valueOf(version));
	}

	private void setBatteryLevel(int batteryVoltage) {
		dataManager.setBattLevel(lockInfo, batteryVoltage);
	}

	private void setBatteryStatus(int batteryVoltage) {
		LockDto.BatteryStatus batteryStatus = LockDto.BatteryStatus.OK;
		if (batteryVoltage <= 2200)
			batteryStatus = LockDto.BatteryStatus.Critical;
		else if (batteryVoltage <= 2500)
			batteryStatus = LockDto.BatteryStatus.Low;
		dataManager.setBattStatus(lockInfo, batteryStatus);
	}

	private void setDeviceName() {
		dataManager.setDeviceName(lockInfo, "GearLock");
	}

	private void setSerialNumber(LockDevice device) {
		String serial = device.name;

		if (TextUtils.isEmpty(serial)) {
			Random serialGenerator = new Random();
			char[] serialChars = new char[10];
			serialChars[0] = (char) (serialGenerator.nextInt(9) + '1');
			for (int i = 1; i < 10; ++i)
				serialChars[i] = (char) ('0' + serialGenerator.nextInt(10));
			serial = new String(serialChars);
		}
		dataManager.setSerialNumber(lockInfo, serial);
	}

	private void closeSession(GearLockThread session) {
		clearHandler();
		session.disconnect();
	}

	private void writeSettings(AceEvent config) {
		short beepOnOpen = (short)config.getValue();

		GearLockThread session = new GearLockThread(address);

		try {
			if (session.connect()) {
				int ret = session.sendCommand(4, (short) 83,
						GearLockThread.toPrefixedBytes(String.valueOf(beepOnOpen)));

				ConnectionInfo info = (ConnectionInfo)config.getPayload();

				if (ret == 0 && info.enabled) {
					ret = session.sendCommand(6, (short) 0,
							Base64.decode(info.label, Base64.DEFAULT));
				}

				// A code other than 0 is the lock's refusal
				if (ret == 0) {
					onConfigSet();
				} else {
					onSettingsResult((short) 1, LockError.CONNECTION_FAILED);
				}
			} else {
				onSettingsResult((short) 1, LockError.CONNECTION_FAILED);
			}

		} catch (Exception e) {
			onSettingsResult((short) 1, LockError.CONNECTION_FAILED);
		} finally {
			closeSession(session);
		}
	}

	@Override
	public final String toString() {
		return "GearLockSettings";
	}

	@Override
	public final void onSettingsApplied(String aceKey) {

	}

	@Override
	public final void onTimeout() {

	}
}
