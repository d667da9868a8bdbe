package se.dravavia.android.ble;

import se.dravavia.android.ble.settings.AceDeviceInfo;
import se.dravavia.android.ble.settings.AceStatus;
import se.dravavia.android.ble.settings.BatteryInfo;
import se.dravavia.android.ble.settings.DeviceSettings;
import timber.log.Timber;

/**
 * Receives the events of one {@link LockConnection} session. Every method does nothing unless a
 * subclass overrides it. Some events have two names: the name LockConnection reports and the name
 * the sessions override; the first passes the event on to the second.
 */
public abstract class AceCallback {

    /** The session is authenticated (or needs no authentication) and accepts requests. */
    public void onConnected() {
    }

    /** Every setting of the last write batch was acknowledged. */
    public void onReady() {
    }

    public void onDisconnected(int status) {
    }

    /** A control reply other than 0: one of the LockAction codes. */
    public void onLockAction(int code) {
        onAuthError(code);
    }

    public void onAuthError(int error) {
        onError(error);
    }

    public void onError(int error) {
    }

    public void onStatus(AceStatus status) {
        onActionResponse(status);
    }

    public void onActionResponse(AceStatus status) {
        onResult(status);
    }

    public void onResult(AceStatus status) {
    }

    public void onBatteryInfo(BatteryInfo batteryInfo) {
        onBatteryUpdate(batteryInfo);
    }

    public void onBatteryUpdate(BatteryInfo batteryInfo) {
    }

    public void onDeviceInfo(AceDeviceInfo deviceInfo) {
    }

    public void onSettings(DeviceSettings settings) {
        onLockEvent(settings);
    }

    public void onLockEvent(DeviceSettings settings) {
        onSettingsReceived(settings);
    }

    public void onSettingsReceived(DeviceSettings settings) {
    }

    /** Reply to a clear-blacklist request. */
    public void onButtonSetting(boolean success) {
        onClearBlacklist(success);
    }

    public void onClearBlacklist(boolean success) {
    }

    /** Reply to an add-to-blacklist request. */
    public void onAudioSetting(boolean success) {
        onAddBlacklist(success);
    }

    public void onAddBlacklist(boolean success) {
    }

    /** The lock confirmed a time write. No session asks for one, so it is only logged. */
    public static void onTimeSet() {
        Timber.v("onTimeSet called.");
    }

    /** A settings read that returned no settings. It is only logged. */
    public static void onSchedulesRead() {
        Timber.v("onSchedulesRead called.");
    }

    /** A write batch of at most one setting was acknowledged. It is only logged. */
    public static void onScheduleWritten() {
        Timber.v("onScheduleWritten called.");
    }
}
