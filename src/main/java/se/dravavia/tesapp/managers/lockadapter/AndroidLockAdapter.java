/*
 * Wraps a DeviceSettings object behind the AceEvent interface, translating between its enum fields
 * and the int constants of ButtonAction, LockType, MountType and AudioVolume. Every setter writes
 * straight into the wrapped object, so changes are seen by any other holder of that DeviceSettings
 * and through getDevice. Enum-backed getters and setters throw IllegalArgumentException for a
 * value they do not map, and a failing setter leaves the field as it was. Numeric and boolean
 * settings pass through to fields without conversion, except that a stored timeout of 0 reads back
 * as 3.
 */
package se.dravavia.tesapp.managers.lockadapter;

import se.dravavia.android.ble.settings.DeviceSettings;
import se.dravavia.tesapp.managers.lock.LockDevice;

public final class AndroidLockAdapter implements AceEvent {
    /**
     * The same instance passed to the constructor is read and mutated by every accessor.
     */
    private DeviceSettings device;
    /**
     * Fixed at construction and only exposed through getSlot.
     */
    private int slot;

    public AndroidLockAdapter(DeviceSettings device, int slot) {
        this.device = device;
        this.slot = slot;
    }

    @Override
    public final Object getDevice() {
        return device;
    }

    @Override
    public final int getButtonAction() {
        // A null device.button makes the enum switch throw NullPointerException before any case is
        // tried; default only catches ButtonMode constants that have no mapping here.
        switch (device.button) {
            case DISABLED:
                return ButtonAction.DISABLED;
            case LOCK:
                return ButtonAction.LOCK;
            case UNLOCK:
                return ButtonAction.UNLOCK;
            case TOGGLE:
                return ButtonAction.TOGGLE;
            default:
                throw new IllegalArgumentException("Invalid ButtonAction.");
        }
    }

    @Override
    public final void setButtonAction(int buttonAction) {
        // The if chain tests the int against each constant in turn; an unmatched value throws
        // before device.button is assigned.
        if (buttonAction == ButtonAction.DISABLED) {
            device.button = DeviceSettings.ButtonMode.DISABLED;
        } else if (buttonAction == ButtonAction.LOCK) {
            device.button = DeviceSettings.ButtonMode.LOCK;
        } else if (buttonAction == ButtonAction.UNLOCK) {
            device.button = DeviceSettings.ButtonMode.UNLOCK;
        } else if (buttonAction == ButtonAction.TOGGLE) {
            device.button = DeviceSettings.ButtonMode.TOGGLE;
        } else {
            throw new IllegalArgumentException("Invalid ButtonAction.");
        }
    }

    @Override
    public final int getLockType() {
        switch (device.lockType) {
            case NORMAL:
                return LockType.NORMAL;
            case SPRING:
                return LockType.SPRING;
            case LATCH:
                return LockType.LATCH;
            case LATCH_PLUS:
                return LockType.LATCH_PLUS;
            case SECURE:
                return LockType.SECURE;
            default:
                throw new IllegalArgumentException("Invalid LockType.");
        }
    }

    @Override
    public final void setLockType(int lockType) {
        if (lockType == LockType.NORMAL) {
            device.lockType = DeviceSettings.LockType.NORMAL;
        } else if (lockType == LockType.SPRING) {
            device.lockType = DeviceSettings.LockType.SPRING;
        } else if (lockType == LockType.LATCH) {
            device.lockType = DeviceSettings.LockType.LATCH;
        } else if (lockType == LockType.LATCH_PLUS) {
            device.lockType = DeviceSettings.LockType.LATCH_PLUS;
        } else if (lockType == LockType.SECURE) {
            device.lockType = DeviceSettings.LockType.SECURE;
        } else {
            throw new IllegalArgumentException("Invalid LockType.");
        }
    }

    @Override
    public final int getMountType() {
        // Compared with == rather than switched on, so a null lockDirection reaches the else and
        // throws IllegalArgumentException, not NullPointerException; CW reads as LEFT and CCW as
        // RIGHT.
        if (device.lockDirection == DeviceSettings.LockDirection.CW) {
            return MountType.LEFT;
        } else if (device.lockDirection == DeviceSettings.LockDirection.CCW) {
            return MountType.RIGHT;
        } else {
            throw new IllegalArgumentException("Invalid MountType.");
        }
    }

    @Override
    public final void setMountType(int mountType) {
        // Inverse of getMountType, so setting LEFT and then reading returns LEFT again.
        if (mountType == MountType.LEFT) {
            device.lockDirection = DeviceSettings.LockDirection.CW;
        } else if (mountType == MountType.RIGHT) {
            device.lockDirection = DeviceSettings.LockDirection.CCW;
        } else {
            throw new IllegalArgumentException("Invalid MountType.");
        }
    }

    @Override
    public final int getTimeout() {
        // A lockLevel of 0 is reported as 3: after setTimeout(0) this returns 3, while after
        // setTimeout(5) it returns 5.
        return device.lockLevel == 0 ? 3 : device.lockLevel;
    }

    @Override
    public final void setTimeout(int timeout) {
        // Stored as given with no range check, including 0 and negative values.
        device.lockLevel = timeout;
    }

    @Override
    public final int getAudioVolume() {
        switch (device.audio) {
            case OFF:
                return AudioVolume.OFF;
            case LOW:
                return AudioVolume.LOW;
            case HIGH:
                return AudioVolume.HIGH;
            default:
                throw new IllegalArgumentException("Invalid AudioVolume.");
        }
    }

    @Override
    public final void setAudioVolume(int audioVolume) {
        if (audioVolume == AudioVolume.OFF) {
            device.audio = DeviceSettings.AudioLevel.OFF;
        } else if (audioVolume == AudioVolume.LOW) {
            device.audio = DeviceSettings.AudioLevel.LOW;
        } else if (audioVolume == AudioVolume.HIGH) {
            device.audio = DeviceSettings.AudioLevel.HIGH;
        } else {
            throw new IllegalArgumentException("Invalid AudioVolume.");
        }
    }

    @Override
    public final int getUnlockDelay() {
        // Unlock delay is kept in device.audioMin and alarm delay in device.audioMax, both without
        // conversion.
        return device.audioMin;
    }

    @Override
    public final void setUnlockDelay(int unlockDelay) {
        device.audioMin = unlockDelay;
    }

    @Override
    public final int getAlarmDelay() {
        return device.audioMax;
    }

    @Override
    public final void setAlarmDelay(int alarmDelay) {
        device.audioMax = alarmDelay;
    }

    @Override
    public final boolean isVibrate() {
        // Vibrate is backed by warnSound, sound by warnLight and light by hasReed; each accessor
        // pair touches only its own field.
        return device.warnSound;
    }

    @Override
    public final void setVibrate(boolean vibrate) {
        device.warnSound = vibrate;
    }

    @Override
    public final boolean isSound() {
        return device.warnLight;
    }

    @Override
    public final void setSound(boolean sound) {
        device.warnLight = sound;
    }

    @Override
    public final boolean isLightEnabled() {
        return device.hasReed;
    }

    @Override
    public final void setLightEnabled(boolean lightEnabled) {
        device.hasReed = lightEnabled;
    }

    @Override
    public final LockDevice.LockType getType() {
        // Fixed value, independent of the wrapped settings.
        return LockDevice.LockType.ACE;
    }

    @Override
    public final int getSlot() {
        return slot;
    }
}
