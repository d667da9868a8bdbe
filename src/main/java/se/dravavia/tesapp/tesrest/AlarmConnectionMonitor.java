package se.dravavia.tesapp.tesrest;

import android.os.Handler;

/**
 * A simple tracker for server connection.
 */
public class AlarmConnectionMonitor {
    /**
     * 120000 ms is two minutes of no connectivity before the delayed failure is reported.
     */
    private static final int TIME_BEFORE_FAIL_DUE_TO_NO_CONNECTIVITY_IN_MS = 120000;
    private static final int MAX_FAIL_COUNT = 2;
    private final Handler mHandler = new Handler();
    private ConnectionListener mListener;
    private int mFailCount;

    private final Runnable mOnConnectionFailureRunnable = () -> {
        if (mListener != null) {
            mListener.onConnectedStatusChanged(false);
        }
    };

    /**
     * Should be called when there has been a successful connection to server,
     * regardless of http status code returned.
     */
    public void connectionSuccess() {
        if (mFailCount != 0) {
            mFailCount = 0;
        }

        if (mListener != null) {
            mListener.onConnectedStatusChanged(true);
            // Cancels a pending delayed failure from failOnNoConnectivity, so a connection that
            // recovers is not reported as lost two minutes later.
            mHandler.removeCallbacks(mOnConnectionFailureRunnable);
        }
    }

    public void connectionFail() {
        // A failure is only reported on the third call in a row: with MAX_FAIL_COUNT 2, calls one
        // and two just count up, and the third reports false and resets the count to zero.
        if (mFailCount < MAX_FAIL_COUNT) {
            ++mFailCount;
        } else if (mListener != null) {
            mFailCount = 0;
            mListener.onConnectedStatusChanged(false);
        }
    }

    /**
     * Sets the connection status as failed, immediately if {@code isNetworkSwitched} is true,
     * otherwise after a preset time.
     *
     * @param isNetworkSwitched true if the status should be set as failed immediately.
     */
    public void failOnNoConnectivity(boolean isNetworkSwitched) {
        if (isNetworkSwitched) {
            mListener.onConnectedStatusChanged(false);
            return;
        }

        mHandler.postDelayed(
            mOnConnectionFailureRunnable,
            TIME_BEFORE_FAIL_DUE_TO_NO_CONNECTIVITY_IN_MS);
    }

    public void setListener(ConnectionListener connectionListener) {
        mListener = connectionListener;
    }

    public interface ConnectionListener {
        void onConnectedStatusChanged(boolean connectionOk);
    }
}
