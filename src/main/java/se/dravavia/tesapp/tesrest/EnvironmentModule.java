package se.dravavia.tesapp.tesrest;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Provides the Android services the network layer runs on.
 */
public class EnvironmentModule {
    private final Context mContext;
    private final ConnectivityManager mConnectivityManager;

    public EnvironmentModule(Context context, ConnectivityManager connectivityManager) {
        mContext = context;
        mConnectivityManager = connectivityManager;
    }

    Context provideContext() {
        return mContext;
    }

    ConnectivityManager provideConnectivityManager() {
        return mConnectivityManager;
    }
}
