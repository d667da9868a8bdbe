package se.dravavia.tesapp.managers.gearlock;

import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.TBDN;
import se.dravavia.tesapp.managers.bluetooth.GearLockThread;
import se.dravavia.tesapp.managers.bluetooth.Sha1Util;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockError;
import se.dravavia.tesapp.managers.lock.LockListener;
import se.dravavia.tesapp.managers.lock.operation.LockOperation;

/**
 * {@link LockOperation} for GearLock, will open the lock in a new {@link Thread}.
 * One of the results will be returned; permissions error, not possible to connect,
 * unknown error, or success with associated state.
 * The state could indicate that there is a possible battery issue, or a normal result.
 */

public final class GearLockOpenCommunicator extends LockOperation {

	private GearLockThread session;
	private String address;

	public GearLockOpenCommunicator(DataManager dataManager, RemoteActionSender remoteActionSender) {
		super(dataManager, remoteActionSender);
	}

	/**
	 * Starts the opening of the lock using the key of the lock's TBDN.
	 * Creates a new {@link Thread}; failure is reported to the
	 * {@link #listener}
	 */
	@Override
	public final void start(Person person, final LockDevice scanRecord, int position,
	                          LockListener listener, final LockInfo lockInfo) {
		super.start(person, scanRecord, position, listener, lockInfo);

		final TBDN tbdn = lockInfo.getTBDN();

		address = tbdn.getAddress();
		byte[] gearLockKey = Base64.decode(tbdn.getKey(), Base64.NO_WRAP);

		final GearLockKeyParts keyParts = new GearLockKeyParts();

		if (gearLockKey != null) {
			int splitIndex = 0;

			while (splitIndex < gearLockKey.length && gearLockKey[splitIndex] != '\n') {
				++splitIndex;
			}

			if (splitIndex < gearLockKey.length) {
				keyParts.message = new byte[splitIndex];
				keyParts.hexKey = new byte[gearLockKey.length - splitIndex - 1];

				System.arraycopy(gearLockKey, 0, keyParts.message, 0, splitIndex);
				System.arraycopy(gearLockKey, splitIndex + 1, keyParts.hexKey, 0, gearLockKey.length - splitIndex - 1);
			}
		}

		if (keyParts.message == null || keyParts.hexKey == null) {
			Timber.e("Could not create GearLock key");
			onFailure(LockError.UNKNOWN);
		}  else {
			final String lockAddress = address;
			new Thread(() -> openWithKeys(lockAddress, keyParts)).start();
		}
	}

	@Override
	public final void startSoftwareUpgrade() {
	}

	/**
	 * Reports failure to the {@link #listener}.
	 */
	@Override
	public final void onFailure(LockError error) {
		super.onOperationResult(address, (short) 0, (short) 1, error, 0, null,
				null, null, null);
	}

	@Override
	public final String toString() {
		return "GearLock";
	}

	@Override
	public final void finish() {
		handler.removeCallbacksAndMessages(null);
		if (session != null)
			session.disconnect();
	}

	final class GearLockKeyParts {
		public byte[] message = null;
		public byte[] hexKey = null;
	}

	/**
	 * Opens the lock.
	 * Dispatches a failure if there was an error.
	 * Otherwise, dispatches success with a state; possible low battery or normal state.
	 */
	private void openWithKeys(String address, GearLockKeyParts keyParts) {
		try {

			session = new GearLockThread(address);

			if (session.connect()) {

				// convert hex to byte array
				byte[] keyBytes = new byte[keyParts.hexKey.length / 2];

				for (int i = 0; i < keyParts.hexKey.length; i += 2) {
					if ('0' <= keyParts.hexKey[i] && keyParts.hexKey[i] <= '9') {
						keyBytes[i / 2] += (byte) (keyParts.hexKey[i] - '0');
					} else {
						keyBytes[i / 2] += (byte) (10 + (keyParts.hexKey[i] - 'A'));
					}

					keyBytes[i / 2] *= 16;

					if ('0' <= keyParts.hexKey[i + 1] && keyParts.hexKey[i + 1] <= '9') {
						keyBytes[i / 2] += (byte) (keyParts.hexKey[i + 1] - '0');
					} else {
						keyBytes[i / 2] += (byte) (10 + keyParts.hexKey[i + 1] - 'A');
					}
				}

				// open lock
				String openMessage = "OPEN;" + session.info + ";" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + new String(keyParts.message);

				byte[] messageBytes = openMessage.getBytes();
				byte[] openBytes = new byte[keyBytes.length + messageBytes.length];
				System.arraycopy(messageBytes, 0, openBytes, 0, messageBytes.length);
				System.arraycopy(keyBytes, 0, openBytes, messageBytes.length, keyBytes.length);
				String hash = Sha1Util.sha1Hex(openBytes);

				openMessage = "(" + openMessage + ";" + hash + ")";

				int ret = session.sendCommand(6, (short) 0, openMessage.getBytes());

				switch (ret) {
					case 0:
						// battery state derived from the measured battery voltage
						int batteryLevel = session.readBatteryLevel();
						int batteryState = 0;
						if (batteryLevel > 0 && batteryLevel <= 2200) {
							batteryState = 2;
						} else if (batteryLevel > 0 && batteryLevel <= 2500) {
							batteryState = 1;
						}
						super.onOperationResult(this.address, (short) 0, (short) 0, null, 0, null,
								(short) batteryState, null, null);
						break;
					case -4:
						Timber.e("Could not create GearLock RET_NO_CONNECTION");
						onFailure(LockError.CONNECTION_FAILED);
						break;
					case -1:
						Timber.e("Could not create GearLock RET_ERROR");
						onFailure(LockError.CONNECTION_FAILED);
						break;
					case -5:
						Timber.e("Could not create GearLock RET_UNKNOWN");
						onFailure(LockError.UNKNOWN);
						break;
					case -2:
						Timber.e("Could not create GearLock RET_NO_RIGHTS");
						onFailure(LockError.INVALID_KEYS);
						break;
					default:
						Timber.e("Could not create GearLock RET_DEFAULT");
						onFailure(LockError.UNKNOWN);
						break;
				}
			} else {
				onFailure(LockError.CONNECTION_FAILED);
			}

		} catch (Exception e) {
			Timber.e("Exception in GearLock", e);
			onFailure(LockError.UNKNOWN);
		} finally {
			finish();
		}
	}
}
