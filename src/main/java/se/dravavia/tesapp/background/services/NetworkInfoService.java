/*
 * Runs on a worker thread when started, inspects the active network through a NetworkServices
 * helper and logs a description of it. If any network is active, it first asks the server handler
 * to resend its connection state and sends a connectivity-change session event. It then describes
 * Wi-Fi by SSID and RSSI, or mobile data by operator, data activity, data state and cell signal
 * strength. With no active network nothing further happens, and no state is kept between intents
 * because each one builds a fresh NetworkServices.
 */
package se.dravavia.tesapp.background.services;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.connection.MmpMessageSender;
import se.dravavia.tesapp.connection.SessionEvent;
import se.dravavia.tesapp.util.NetworkServices;

/**
 * Service to check the network states.
 */
public class NetworkInfoService extends IntentService {

    public NetworkInfoService() {
        super("NetworkInfoService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A new helper per intent supplies the connectivity, Wi-Fi and telephony managers and the
        // application context used below.
        NetworkServices
        networkServices = new NetworkServices(this);

        String msg = "Active network is NOT CONNECTED";
        NetworkInfo activeNetwork = networkServices.connectivityManager.getActiveNetworkInfo();

        // A null active network means no connection; the resend and event fire for an active
        // network of any type.
        if (activeNetwork != null) {
            TESApp.getRestComponent().getServerHandler().resendConnectionState();
            MmpMessageSender.sendMessageAsync(getApplicationContext(), SessionEvent.NETWORK_CONNECTIVITY_CHANGE);
            // connected to the internet
            switch (activeNetwork.getType()){
                case ConnectivityManager.TYPE_WIFI:
                    // RSSI is the received signal strength in dBm as reported by WifiManager.
                    msg = String.format(Locale.US, "WIFI SSID is %s and RSSI is %d",
                            networkServices.wifiManager.getConnectionInfo().getSSID(), networkServices.wifiManager.getConnectionInfo().getRssi());
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    String operator = networkServices.telephonyManager.getNetworkOperatorName();

                    // Starts at the none label, so any activity code not matched below,
                    // DATA_ACTIVITY_NONE included, prints as none.
                    String strDataActivity = "DATA_ACTIVITY_NONE";
                    switch (networkServices.telephonyManager.getDataActivity()) {
                        case TelephonyManager.DATA_ACTIVITY_IN:
                            strDataActivity = "DATA_ACTIVITY_IN";
                            break;

                        case TelephonyManager.DATA_ACTIVITY_OUT:
                            strDataActivity = "DATA_ACTIVITY_OUT";
                            break;

                        case TelephonyManager.DATA_ACTIVITY_INOUT:
                            strDataActivity = "DATA_ACTIVITY_INOUT";
                            break;

                        case TelephonyManager.DATA_ACTIVITY_DORMANT:
                            strDataActivity = "DATA_ACTIVITY_DORMANT";
                            break;
                    }

                    // Likewise any data state not listed, DATA_DISCONNECTED included, prints as
                    // disconnected.
                    String strDataState = "DATA_DISCONNECTED";
                    switch (networkServices.telephonyManager.getDataState()) {
                        case TelephonyManager.DATA_CONNECTING:
                            strDataState = "DATA_CONNECTING";
                            break;

                        case TelephonyManager.DATA_CONNECTED:
                            strDataState = "DATA_CONNECTED";
                            break;

                        case TelephonyManager.DATA_SUSPENDED:
                            strDataState = "DATA_SUSPENDED";
                            break;
                    }

                    // Stays -1 when permission is missing, no cell info exists, or no cell is GSM,
                    // LTE or CDMA, so -1 in the log means no reading.
                    int signalStrength = -1;
                    // getAllCellInfo needs location permission; without it the cell lookup is
                    // skipped entirely.
                    if (ActivityCompat.checkSelfPermission(networkServices.appContext, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        List<CellInfo> info = networkServices.telephonyManager.getAllCellInfo();
                        // Some devices return null instead of an empty list
                        if (info == null) {
                            info = Collections.emptyList();
                        }
                        // Each matching cell overwrites the value, so the last GSM, LTE or CDMA
                        // entry wins: an LTE cell at -95 dBm followed by a GSM cell at -80 dBm
                        // logs -80.
                        for (CellInfo cellInfo : info) {
                            if (cellInfo instanceof CellInfoGsm) {
                                signalStrength = ((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm();
                            } else if (cellInfo instanceof CellInfoLte) {
                                signalStrength = ((CellInfoLte) cellInfo).getCellSignalStrength().getDbm();
                            } else if (cellInfo instanceof CellInfoCdma) {
                                signalStrength = ((CellInfoCdma) cellInfo).getCellSignalStrength().getDbm();
                            } else {
                                Timber.d("NetworkType not relevant");
                            }
                        }
                    }

                    // The number after the GSM label comes from whichever GSM, LTE or CDMA cell
                    // was read last.
                    msg = String.format(Locale.US, "Mobile operator name is %s, data activity is %s, data state is %s, GSM signal strength is %d", operator, strDataActivity, strDataState, signalStrength);
                    break;
                // Any other network type leaves msg at its not-connected default, and that text is
                // what gets logged below.
                default:
                    Timber.d("None of the preferred network types are selected");
                    break;
            }

            Timber.d(msg);
        }
    }

}
