package se.dravavia.tesapp.background.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

import se.dravavia.tesapp.background.services.NetworkInfoService;

/**
 * Registered by the screens for CONNECTIVITY_CHANGE while connectivity monitoring is enabled. Each
 * change starts NetworkInfoService, which resends the connection state and reports the network.
 */
public class ConnectivityChange extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("Connectivity changed: %s", intent.getAction());
        context.startService(new Intent(context, NetworkInfoService.class));
    }
}
