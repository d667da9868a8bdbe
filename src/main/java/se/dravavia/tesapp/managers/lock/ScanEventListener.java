package se.dravavia.tesapp.managers.lock;

/**
 * Receives the lifecycle of one scan: started, then cancelled, finished or failed.
 */
public interface ScanEventListener {
    void onScanStarted();

    /**
     * Called when a scan is cancelled.
     */
    void onScanCancelled();

    /**
     * Called when a scan has finished normally without errors.
     */
    void onScanFinished();

    /**
     * Called when a scan has finished with an error.
     */
    void onScanError(int error);
}
