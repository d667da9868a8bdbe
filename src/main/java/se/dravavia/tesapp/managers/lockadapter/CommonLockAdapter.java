/*
 * Presents a LockConfig and its LockTiming as an AceEvent, deriving lock type, timeout, mount side
 * and sound from those two objects and fixing the other settings. Timing depends on lock.lockType:
 * when it is 2 the timeout lives in maxTimeUnlock as given, otherwise in holdTimeUnlock scaled by
 * 100. getLockType, setLockType, getTimeout and setTimeout therefore all work on the same timing
 * fields. Unsupported settings ignore writes and return constants.
 */
package se.dravavia.tesapp.managers.lockadapter;

import se.dravavia.tesapp.managers.bt.commonlock.LockConfig;
import se.dravavia.tesapp.managers.bt.commonlock.LockTiming;
import se.dravavia.tesapp.managers.bt.commonlock.ProgramInfo;
import se.dravavia.tesapp.managers.lock.LockDevice;

public final class CommonLockAdapter implements AceEvent {
    public LockConfig lock;
    public LockTiming lockInfo;
    private ProgramInfo listener;

    public CommonLockAdapter(LockConfig lock, LockTiming lockInfo, ProgramInfo listener) {
        this.lock = lock;
        this.lockInfo = lockInfo;
        this.listener = listener;
    }

    @Override
    public final Object getDevice() {
        // Returns the adapter itself rather than a wrapped object, so callers reach lock and
        // lockInfo through it.
        return this;
    }

    @Override
    public final int getButtonAction() {
        return ButtonAction.DISABLED;
    }

    @Override
    public final void setButtonAction(int buttonAction) {
        // Do nothing
    }

    /**
     * <b>Important!</b> Special case for common lock. The LockType is actually resembling
     * the LockTiming instead of the LockType.
     */
    @Override
    public final int getLockType() {
        // Latch means a hold time strictly between 0 and 65536: 500 gives LATCH, while 0, -2 or
        // 65536 give NORMAL.
        boolean isLatchMode = lockInfo.holdTimeUnlock != -2
                && lockInfo.holdTimeUnlock > 0
                && lockInfo.holdTimeUnlock < 65536;

        return isLatchMode ? LockType.LATCH : LockType.NORMAL;
    }

    @Override
    public final void setLockType(int lockType) {
        if (lockType == LockType.NORMAL) {
            // With lock.lockType other than 2 this stores holdTimeUnlock 0, which getLockType then
            // reads as NORMAL.
            setTimeout(0);
        } else if (lockType == LockType.LATCH) {
            // Rewrites the current timeout so that a hold time gets stored: with holdTimeUnlock 0,
            // getTimeout yields 3 and setTimeout stores 300, which reads as LATCH. When
            // lock.lockType is 2 both branches write maxTimeUnlock, so holdTimeUnlock and
            // getLockType stay unchanged.
            setTimeout(getTimeout());
        } else {
            throw new IllegalArgumentException("Invalid LockType.");
        }
    }

    @Override
    public final int getMountType() {
        return lock.isMountedRight ? MountType.RIGHT : MountType.LEFT;
    }

    @Override
    public final void setMountType(int mountType) {
        if (mountType == MountType.LEFT) {
            lock.setIsMountedRight(false);
        } else if (mountType == MountType.RIGHT) {
            lock.setIsMountedRight(true);
        } else {
            throw new IllegalArgumentException("Invalid mountType.");
        }
    }

    @Override
    public final void setUnlockDelay(int unlockDelay) {
        // Do nothing
    }

    @Override
    public final int getUnlockDelay() {
        return -1;
    }

    @Override
    public final void setAlarmDelay(int alarmDelay) {
        // Do nothing
    }

    @Override
    public final int getAlarmDelay() {
        return -1;
    }

    @Override
    public final int getTimeout() {
        int timeout;

        if (lock.lockType != 2) {
            // The default of 3 covers a hold time that is 0, negative or exactly 65536.
            timeout = 3;
            if (lockInfo.holdTimeUnlock > 0 && lockInfo.holdTimeUnlock != 65536) {
                // Integer division drops the remainder, so 450 becomes 4.
                timeout = lockInfo.holdTimeUnlock / 100;
            }
        } else {
            timeout = lockInfo.maxTimeUnlock;
        }

        return timeout;
    }

    @Override
    public final void setTimeout(int timeout) {
        if (lock.lockType == 2) {
            // Stored as given; the else branch scales by 100 so that getTimeout's division
            // restores it, e.g. 4 is stored as 400 and read back as 4.
            lockInfo.setMaxTimeUnlock(timeout);
        } else {
            lockInfo.setHoldTimeUnlock(timeout * 100);
        }
    }

    @Override
    public final void setVibrate(boolean vibrate) {
        // Do nothing
    }

    @Override
    public final boolean isVibrate() {
        return false;
    }

    @Override
    public final void setSound(boolean sound) {
        // Do nothing
    }

    @Override
    public final boolean isSound() {
        return false;
    }

    @Override
    public final int getAudioVolume() {
        return lock.isSoundEnabled ? AudioVolume.HIGH : AudioVolume.OFF;
    }

    /**
     * Values other than HIGH and OFF also pass without an exception, unlike setMountType, which
     * throws.
     */
    @Override
    public final void setAudioVolume(int audioVolume) {
        // Only HIGH and OFF change the lock; LOW is ignored.
        if (audioVolume == AudioVolume.HIGH) {
            lock.setSoundEnabled(true);
        } else if (audioVolume == AudioVolume.OFF) {
            lock.setSoundEnabled(false);
        }
    }

    @Override
    public final void setLightEnabled(boolean lightEnabled) {
        // Do nothing
    }

    @Override
    public final boolean isLightEnabled() {
        return false;
    }

    @Override
    public final LockDevice.LockType getType() {
        return LockDevice.LockType.BT;
    }

    @Override
    public final int getSlot() {
        // The slot is the lock's lockType value, the same field that selects maxTimeUnlock timing
        // when it equals 2.
        return lock.lockType;
    }
}
