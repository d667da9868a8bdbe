/*
 * Reacts to the scheduled battery-scan alarm by injecting its BatteryScanScheduler and asking it
 * to start a scan; the receiver keeps no state of its own between broadcasts.
 */
package se.dravavia.tesapp.background.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import timber.log.Timber;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.managers.beacon.BatteryScanScheduler;

public class BeaconBatteryReceiver extends BroadcastReceiver {

    @Inject public BatteryScanScheduler beaconBatteryScanner;

    @Override
    public void onReceive(Context context, Intent intent) {

        TESApp.getStaticComponent().inject(this);

        Timber.i("Receive MiniBeacon_ battery status scan alarm.");
        beaconBatteryScanner.triggerScan();
    }
}
