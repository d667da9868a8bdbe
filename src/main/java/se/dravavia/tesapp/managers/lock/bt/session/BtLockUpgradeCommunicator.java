package se.dravavia.tesapp.managers.lock.bt.session;

import java.io.IOException;

import timber.log.Timber;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.FirmwareSignature;
import se.dravavia.tesapp.data.models.FirmwareVersion;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.TBDN;
import se.dravavia.tesapp.managers.bt.AccessKey;
import se.dravavia.tesapp.managers.bt.BtConnectionFactory;
import se.dravavia.tesapp.managers.bt.EncryptedDataSource;
import se.dravavia.tesapp.managers.bt.protocol.ProgressCallback;
import se.dravavia.tesapp.managers.bt.command.LoginCommand;
import se.dravavia.tesapp.managers.bt.command.UpgradeCommand;
import se.dravavia.tesapp.managers.bt.commonlock.CommandChannel;
import se.dravavia.tesapp.managers.bt.commonlock.HardwareVersion;
import se.dravavia.tesapp.managers.bt.commonlock.LockException;
import se.dravavia.tesapp.managers.bt.commonlock.ProgramImage;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockError;
import se.dravavia.tesapp.managers.lock.ScanEventListener;
import se.dravavia.tesapp.managers.lockadapter.LockCallback;
import se.dravavia.tesapp.managers.lock.operation.UpgradeOperation;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

/**
 * {@link UpgradeOperation} implementation for
 * starting an upgrade operation to a BT lock.
 */

public final class BtLockUpgradeCommunicator extends UpgradeOperation {

	AccessKey btParams;
	ProgramImage lockDevice;

	ServerDataLoader serverDataLoader;
	private SessionUserPrefs loginSession;

	private Thread upgradeThread;

	CommandChannel lockSession;

	/**
	 * The running upgrade command, so that onComplete can cancel it.
	 */
	private volatile UpgradeCommand upgradeCommand;

	public BtLockUpgradeCommunicator(DataManager dataManager, RemoteActionSender remoteActionSender, ServerDataLoader serverDataLoader, SessionUserPrefs loginSession) {
		super(dataManager, remoteActionSender);

		this.serverDataLoader = serverDataLoader;
		this.loginSession = loginSession;
	}

	/**
	 * Creates an {@link UpgradeThread} using the
	 * {@link se.dravavia.tesapp.managers.bt.AccessKey} and
	 * {@link ProgramImage} to start the upgrade.
	 */
	@Override
	public final void start(final LockInfo lockInfo, ScanEventListener listener, LockDevice scanRecord) {
		super.start(lockInfo, listener, scanRecord);

		String macAddress = scanRecord.device.getAddress();
		TBDN tbdn = lockInfo.getTBDN();
		btParams = new AccessKey(tbdn.getValidFrom(), tbdn.getValidUntil(), tbdn.getKey(), macAddress);

		try {
			FirmwareVersion recommendedVersion = dataManager.getFirmwareVersion(this.lockInfo.getRecommendedFirmwareVersion());
			FirmwareSignature firmwareSignature = dataManager.getFirmwareSignature(this.lockInfo.getDeviceAddress());
			EncryptedDataSource encryptedDataSource = new EncryptedDataSource(HardwareVersion.parse(recommendedVersion.getVersion()), firmwareSignature.getSignature(), recommendedVersion.getData(), recommendedVersion.getChecksum());

			lockDevice = new ProgramImage(encryptedDataSource, encryptedDataSource.source, encryptedDataSource.encodedData, encryptedDataSource.declaredLength);
		} catch (IOException e) {
			Timber.w(e, " BtLockUpgradeCommunicator got IOException when creating firmware ");
			reportFailure(lockInfo.getDeviceAddress());
			return;
		}

		if (btParams != null && lockDevice != null) {
			upgradeThread = new UpgradeThread();
			upgradeThread.start();
		} else {
			reportFailure(lockInfo.getDeviceAddress());
		}
	}

	/**
	 * Cleanup of stray resources, removes pending callbacks, interrupts the
	 * {@link #upgradeThread} and closes the {@link #lockSession}.
	 */
	@Override
	public final void onComplete() {
		handler.removeCallbacksAndMessages(null);
		if (upgradeCommand != null)
			upgradeCommand.cancelled = true;
		if (upgradeThread != null)
			upgradeThread.interrupt();
		if (lockSession != null)
			lockSession.close();
	}

	/**
	 * Sends the upgrade data to the lock.
	 *
	 * Creates a {@link LoginCommand} and a {@link UpgradeCommand} using the
	 * {@link se.dravavia.tesapp.managers.bt.AccessKey} to
	 * connect to the BT lock and start the upgrade. Executes the
	 * {@link LoginCommand} to start a session with the BT lock, then executes
	 * the {@link UpgradeCommand} to start the firmware upgrade.
	 */
	final class UpgradeThread extends Thread {
		@Override
		public final void run() {
			try {
				lockSession = BtConnectionFactory.getInstance().openChannel(btParams.keyId);
				listener.onScanCancelled();

				LoginCommand loginCommand = new LoginCommand(btParams, false, null, serverDataLoader,
						new UpgradeResultListener());
				upgradeCommand = new UpgradeCommand(lockDevice, loginCommand);
				upgradeCommand.listener = new UpgradeProgressListener();

				loginCommand.execute(btParams, lockSession);
				upgradeCommand.execute(btParams, lockSession);

				onResult(btParams.keyId, true);
			} catch (LockException e) {
				Timber.i(e, "BT got LockException when performing lock upgrade operation.");
				LockError result;
				switch (e.errorCode) {
					case 71:
						result = LockError.INVALID_KEYS;
						break;
					case 120:
						result = LockError.CONNECTION_FAILED;
						break;
					case 135:
						result = LockError.TIMED_OUT;
						break;
					default:
						result = LockError.UNKNOWN;
						break;
				}
				Timber.w("BT got authentication error with fail code %s", result);
				reportFailure(btParams.keyId);
			} catch (IOException e) {
				Timber.i(e, "BT got IOException when performing lock upgrade operation.");
				reportFailure(btParams.keyId);
			} catch (Exception e) {
				Timber.i(e, "BT got Exception when performing lock upgrade operation.");
				reportFailure(btParams.keyId);
			} finally {
				if (lockSession != null)
					lockSession.close();
			}
		}
	}

	/**
	 * Login callback whose events are not used during the upgrade.
	 */
	final class UpgradeResultListener implements LockCallback {
		@Override
		public final void bindState(LockError state) {

		}

		@Override
		public final void reset() {

		}

		@Override
		public final void bindTbdn(TBDN tbdn) {

		}
	}

	/**
	 * Used to give feedback to the parent communication manager while data is
	 * transferred to the lock.
	 */
	final class UpgradeProgressListener implements ProgressCallback {
		@Override
		public final void onProgress(int percentDone) {
			scheduleTimeout(percentDone / 10);
		}
	}
}
