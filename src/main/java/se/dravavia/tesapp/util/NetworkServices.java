/*
 * Holds the application context and the telephony, connectivity and Wi-Fi system services. They
 * are looked up once at construction and read directly by callers.
 */
package se.dravavia.tesapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public final class NetworkServices {
	public final Context appContext;
	public final TelephonyManager telephonyManager;
	public final ConnectivityManager connectivityManager;
	public final WifiManager wifiManager;

	public NetworkServices(Context context) {
		// Only the application context is kept, so a passed Activity is not held for this object's
		// lifetime.
		this.appContext = context.getApplicationContext();
		this.telephonyManager = (TelephonyManager) context.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		this.connectivityManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}
}
