package se.dravavia.android.ble;

import se.dravavia.android.ble.settings.FirmwareError;

/**
 * Events of a firmware transfer run by {@link GattFirmwareUpdater}.
 */
public interface UpdateListener {
    /** Both notifications are enabled; the header can be written. */
    void onReady();

    /** The link to the upgrade target is gone. */
    void onDisconnected();

    /** Share of the image sent so far, 0.0 to 1.0. */
    void onProgress(double progress);

    /** The target accepted the whole image. */
    void onComplete();

    void onError(FirmwareError error);
}
