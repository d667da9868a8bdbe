package se.dravavia.tesapp.managers.lockadapter;

import se.dravavia.tesapp.managers.lock.LockDevice;

/**
 * The settings of one lock, whatever its kind. Each adapter (ACE, BT, GearLock) implements the
 * int-coded getters and setters over its own settings object. The settings screen and the
 * managers read and write the same values through the default methods below, which translate
 * them to and from the int codes.
 */
public interface AceEvent {

    /** Action of the lock's own button. */
    final class ButtonAction {
        public static final int DISABLED = 0;
        public static final int LOCK = 1;
        public static final int UNLOCK = 2;
        public static final int TOGGLE = 3;

        private ButtonAction() {
        }
    }

    /** How the bolt behaves. */
    final class LockType {
        public static final int NORMAL = 0;
        public static final int SPRING = 1;
        public static final int LATCH = 2;
        public static final int LATCH_PLUS = 3;
        public static final int SECURE = 4;

        private LockType() {
        }
    }

    /** Side the lock is mounted on: LEFT unlocks clockwise, RIGHT counter-clockwise. */
    final class MountType {
        public static final int LEFT = 0;
        public static final int RIGHT = 1;

        private MountType() {
        }
    }

    final class AudioVolume {
        public static final int OFF = 0;
        public static final int LOW = 1;
        public static final int HIGH = 2;

        private AudioVolume() {
        }
    }

    /** SECURE_DOOR marks a security lock, which must be calibrated after its settings change. */
    final class EventCode {
        public static final int DEFAULT = 0;
        public static final int SECURE_DOOR = 1;

        private EventCode() {
        }
    }

    enum Direction { CLOCKWISE, COUNTERCLOCKWISE }

    enum UserAction { NO_ACTION, TOGGLE, UNLOCK, LOCK }

    enum LatchType { NORMAL, SPRING, LATCH, LATCH_PLUS, SECURITY }

    /** ON is the normal sound, ON_ALTERNATIVE the quiet one. */
    enum SoundType { OFF, ON, ON_ALTERNATIVE }

    /** The lock-specific settings object this adapter wraps. */
    Object getDevice();

    int getButtonAction();

    void setButtonAction(int buttonAction);

    int getLockType();

    void setLockType(int lockType);

    int getMountType();

    void setMountType(int mountType);

    /** Start hour of the sound window, -1 when the lock has none. */
    int getUnlockDelay();

    void setUnlockDelay(int unlockDelay);

    /** End hour of the sound window, -1 when the lock has none. */
    int getAlarmDelay();

    void setAlarmDelay(int alarmDelay);

    /** Hold time in seconds. */
    int getTimeout();

    void setTimeout(int timeout);

    /** Sound warning on low battery. */
    boolean isVibrate();

    void setVibrate(boolean vibrate);

    /** Light warning on low battery. */
    boolean isSound();

    void setSound(boolean sound);

    /** Magnetic door sensor. */
    boolean isLightEnabled();

    void setLightEnabled(boolean lightEnabled);

    int getAudioVolume();

    void setAudioVolume(int audioVolume);

    LockDevice.LockType getType();

    /** The lock model: the ACE device type (5 to 10), the BT lock type (1 to 4) or 1001 for GearLock. */
    int getSlot();

    default Object getPayload() {
        return getDevice();
    }

    default Object getAdapter() {
        return getDevice();
    }

    default Object getData() {
        return getDevice();
    }

    default int getValue() {
        return getTimeout();
    }

    default int getHoldTime() {
        return getTimeout();
    }

    default void setHoldTime(int holdTime) {
        setTimeout(holdTime);
    }

    default int getLockModel() {
        return getSlot();
    }

    default int getEventCode() {
        return getLockType() == LockType.SECURE ? EventCode.SECURE_DOOR : EventCode.DEFAULT;
    }

    default Direction getUnlockDirection() {
        return getMountType() == MountType.RIGHT ? Direction.COUNTERCLOCKWISE : Direction.CLOCKWISE;
    }

    default void setUnlockDirection(Direction direction) {
        setMountType(direction == Direction.COUNTERCLOCKWISE ? MountType.RIGHT : MountType.LEFT);
    }

    default UserAction getUserButtonAction() {
        switch (getButtonAction()) {
            case ButtonAction.LOCK:
                return UserAction.LOCK;
            case ButtonAction.UNLOCK:
                return UserAction.UNLOCK;
            case ButtonAction.TOGGLE:
                return UserAction.TOGGLE;
            default:
                return UserAction.NO_ACTION;
        }
    }

    default void setUserButtonAction(UserAction action) {
        switch (action) {
            case LOCK:
                setButtonAction(ButtonAction.LOCK);
                break;
            case UNLOCK:
                setButtonAction(ButtonAction.UNLOCK);
                break;
            case TOGGLE:
                setButtonAction(ButtonAction.TOGGLE);
                break;
            default:
                setButtonAction(ButtonAction.DISABLED);
                break;
        }
    }

    default LatchType getLatchType() {
        switch (getLockType()) {
            case LockType.SPRING:
                return LatchType.SPRING;
            case LockType.LATCH:
                return LatchType.LATCH;
            case LockType.LATCH_PLUS:
                return LatchType.LATCH_PLUS;
            case LockType.SECURE:
                return LatchType.SECURITY;
            default:
                return LatchType.NORMAL;
        }
    }

    default void setLatchType(LatchType latchType) {
        switch (latchType) {
            case SPRING:
                setLockType(LockType.SPRING);
                break;
            case LATCH:
                setLockType(LockType.LATCH);
                break;
            case LATCH_PLUS:
                setLockType(LockType.LATCH_PLUS);
                break;
            case SECURITY:
                setLockType(LockType.SECURE);
                break;
            default:
                setLockType(LockType.NORMAL);
                break;
        }
    }

    default SoundType getSoundType() {
        switch (getAudioVolume()) {
            case AudioVolume.HIGH:
                return SoundType.ON;
            case AudioVolume.LOW:
                return SoundType.ON_ALTERNATIVE;
            default:
                return SoundType.OFF;
        }
    }

    default void setSoundType(SoundType soundType) {
        switch (soundType) {
            case ON:
                setAudioVolume(AudioVolume.HIGH);
                break;
            case ON_ALTERNATIVE:
                setAudioVolume(AudioVolume.LOW);
                break;
            default:
                setAudioVolume(AudioVolume.OFF);
                break;
        }
    }

    default int getFromTime() {
        return getUnlockDelay();
    }

    default void setFromTime(int hour) {
        setUnlockDelay(hour);
    }

    default int getToTime() {
        return getAlarmDelay();
    }

    default void setToTime(int hour) {
        setAlarmDelay(hour);
    }

    default boolean isSoundWarningLowBattery() {
        return isVibrate();
    }

    default void setSoundWarningLowBattery(boolean enabled) {
        setVibrate(enabled);
    }

    default boolean isLightWarningLowBattery() {
        return isSound();
    }

    default void setLightWarningLowBattery(boolean enabled) {
        setSound(enabled);
    }

    default boolean isMagneticSensorEnabled() {
        return isLightEnabled();
    }

    default void setMagneticSensorEnabled(boolean enabled) {
        setLightEnabled(enabled);
    }
}
