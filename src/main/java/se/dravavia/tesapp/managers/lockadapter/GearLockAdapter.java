/*
 * Gives a ConnectionInfo the AceEvent interface while holding only a timeout of its own. Every
 * other getter returns 0 or false and every other setter ignores its argument. Only the timeout
 * survives a set and get, and nothing is ever written to the connection.
 */
package se.dravavia.tesapp.managers.lockadapter;

import se.dravavia.tesapp.managers.lock.LockDevice;

public final class GearLockAdapter implements AceEvent {
    /**
     * Only read by getDevice, which hands back this same reference.
     */
    private final se.dravavia.tesapp.managers.bluetooth.ConnectionInfo device;

    /**
     * Public and returned directly by getTimeout, so writing the field and calling setTimeout have
     * the same effect. It holds 0 until set, and any int is accepted.
     */
    public int timeout;

    public GearLockAdapter(se.dravavia.tesapp.managers.bluetooth.ConnectionInfo device) {
        this.device = device;
    }

    @Override
    public final Object getDevice() {
        return device;
    }

    @Override
    public final int getButtonAction() {
        return 0; // Not implemented.
    }

    @Override
    public final void setButtonAction(int buttonAction) {
        // Do nothing.
    }

    @Override
    public final int getLockType() {
        return 0; // Not implemented.
    }

    @Override
    public final void setLockType(int lockType) {
        // Do nothing.
    }

    @Override
    public final int getMountType() {
        return 0; // Not implemented.
    }

    @Override
    public final void setMountType(int mountType) {
        // Do nothing.
    }

    @Override
    public final void setUnlockDelay(int unlockDelay) {
        // Do nothing.
    }

    @Override
    public final int getUnlockDelay() {
        return 0; // Not implemented.
    }

    @Override
    public final void setAlarmDelay(int alarmDelay) {
        // Do nothing.
    }

    @Override
    public final int getAlarmDelay() {
        return 0; // Not implemented.
    }

    @Override
    public final int getTimeout(){
        return timeout;
    }

    @Override
    public final void setTimeout (int timeout){
        this.timeout = timeout;
    }

    @Override
    public final void setVibrate(boolean vibrate){
        // Do nothing.
    }

    @Override
    public final boolean isVibrate(){
        return false; // Not implemented.
    }

    @Override
    public final void setSound(boolean sound){
        // Do nothing.
    }

    @Override
    public final boolean isSound(){
        return false; // Not implemented.
    }

    @Override
    public final int getAudioVolume(){
        return 0; // Not implemented.
    }

    @Override
    public final void setAudioVolume(int audioVolume) {
        // Do nothing.
    }

    @Override
    public final void setLightEnabled(boolean lightEnabled) {
        // Do nothing.
    }

    @Override
    public final boolean isLightEnabled() {
        return false; // Not implemented
    }

    @Override
    public final LockDevice.LockType getType() {
        // Type and slot are fixed and do not depend on the wrapped connection.
        return LockDevice.LockType.GEARLOCK;
    }

    @Override
    public final int getSlot() {
        return 1001;
    }
}
