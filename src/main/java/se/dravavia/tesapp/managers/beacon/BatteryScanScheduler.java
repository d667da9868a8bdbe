/*
 * Gates battery-status scanning of MiniBeacon_ devices on a feature check. Both operations first
 * call isStaffSecurityActivated and only log when it is false. triggerScan hands the work to
 * BeaconService by starting it with a dedicated action string. cancelScan removes an alarm
 * registered under the shared static PendingIntent.
 */
package se.dravavia.tesapp.managers.beacon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import util.log.Logger;
import se.dravavia.tesapp.background.services.BeaconService;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;

public final class BatteryScanScheduler {
    /**
     * Static, so it is shared by all instances; cancelScan only acts when it holds an intent.
     */
    public static PendingIntent batteryScanIntent;
    protected FeatureManager features;
    public final Context context;

    public BatteryScanScheduler(Context context, FeatureManager featureManager) {
        this.context = context;
        this.features = featureManager;
    }

    public final void cancelScan() {
        if(!isStaffSecurityActivated()) {
            Logger.info("Feature Staff Security is not activated. (cancel)");
            return;
        }
        Logger.info("Cancel MiniBeacon_ battery status scan alarm.");
        final AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With no stored intent there is nothing to cancel, and the call ends after logging.
        if (batteryScanIntent != null) {
            alarmManager.cancel(batteryScanIntent);
        }
    }
    public final void triggerScan() {
        if(!isStaffSecurityActivated()) {
            Logger.info("Feature Staff Security is not activated. (trigger)");
            return;
        }
        Logger.info("Trigger MiniBeacon_ battery status scan.");
        Intent i = new Intent(context, BeaconService.class);
        i.setAction("tesapp.beacon.intent.action.BATTERY");
        context.startService(i);
    }

    /**
     * True when either the StaffSecurity or the Assistance feature is present, so either one alone
     * enables scanning.
     */
    public final boolean isStaffSecurityActivated() {
        return features.hasFeature(Dm80Feature.StaffSecurity) || features.hasFeature(Dm80Feature.Assistance);
    }
}
