/*
 * Turns connectivity-change broadcasts into one connected flag for its listener.
 */
package se.dravavia.tesapp.tesrest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkReceiver extends BroadcastReceiver {
    private final NetworkConnectedListener mNetworkConnectedListener;

    public NetworkReceiver(NetworkConnectedListener networkConnectedListener) {
        mNetworkConnectedListener = networkConnectedListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing EXTRA_NO_CONNECTIVITY counts as false. The listener is therefore told it is
        // connected unless the broadcast says there is no connectivity.
        boolean noConnectivity = intent.getBooleanExtra(
                ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        mNetworkConnectedListener.onNetworkConnected(!noConnectivity);
    }

    public interface NetworkConnectedListener {
        void onNetworkConnected(boolean connected);
    }
}
