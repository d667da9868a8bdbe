package se.dravavia.tesapp.managers.bt.protocol;

/**
 * Progress of a firmware transfer to a BT lock.
 */
public interface ProgressCallback {
    /**
     * @param perMille the share sent so far in tenths of a percent, 0 to 1000
     */
    void onProgress(int perMille);
}
