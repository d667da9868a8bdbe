/*
 * Holds a lock's configuration values as public fields. The two setters also raise the changed
 * flag, while direct field writes do not. next lets configs be chained. toString lists the fields
 * one per line and omits the unset battery-low level.
 */
package se.dravavia.tesapp.managers.bt.commonlock;

/**
 * Simple class containing configuration data of a lock.
 *
 */
public final class LockConfig {
	public boolean isMountedRight;
	public boolean motorOption,
		isSoundEnabled;
	public int batteryGoodLevelThreshold;
	public int batteryBadLevelThreshold;
	public int batteryLowLevel = -2;
	public int sessionMaxTime;
	public int minimumWakeTime;
	public int lockType;
	/**
	 * Ten bytes by default.
	 */
	public byte[] serialNumber = new byte[10];

	/**
	 * Only setIsMountedRight and setSoundEnabled set this flag.
	 */
	public boolean changed;

	public LockConfig next;

	/**
	 * The copy leaves changed false and next null. serialNumber is assigned by reference, so the
	 * copy and the source share one array.
	 */
	public LockConfig(LockConfig copy) {
		this.batteryBadLevelThreshold = copy.batteryBadLevelThreshold;
		this.batteryGoodLevelThreshold = copy.batteryGoodLevelThreshold;
		this.isMountedRight = copy.isMountedRight;
		this.isSoundEnabled = copy.isSoundEnabled;
		this.lockType = copy.lockType;
		this.minimumWakeTime = copy.minimumWakeTime;
		this.motorOption = copy.motorOption;
		this.serialNumber = copy.serialNumber;
		this.sessionMaxTime = copy.sessionMaxTime;
		this.batteryLowLevel = copy.batteryLowLevel;
	}

	public LockConfig() {

	}

	public void setIsMountedRight(boolean isMountedRight) {
		this.isMountedRight = isMountedRight;
		this.changed = true;
	}

	public void setSoundEnabled(boolean isSoundEnabled) {
		this.isSoundEnabled = isSoundEnabled;
		this.changed = true;

	}

	public String toString() {
		StringBuffer str = new StringBuffer();

		str.append("IsMountedRight: "+isMountedRight+"\r\n");
		str.append("motorOption: "+motorOption+"\r\n");
		str.append("batteryGoodLevelThreshold: "+batteryGoodLevelThreshold+"\r\n");
		str.append("batteryBadLevelThreshold: "+batteryBadLevelThreshold+"\r\n");
		str.append("sessionMaxTime: "+sessionMaxTime+"\r\n");
		str.append("minimumWakeTime: "+minimumWakeTime+"\r\n");
		str.append("lockType: "+lockType+"\r\n");
		str.append("isSoundEnabled: "+isSoundEnabled+"\r\n");
		// The bytes are decoded with the platform's default charset.
		str.append("serialNumber: "+(new String(serialNumber))+"\r\n");

		if(batteryLowLevel != -2) // -2 means the value is not set.
			str.append("batteryLowlevel: "+batteryLowLevel+"\r\n");

		return str.toString();

	}
}
