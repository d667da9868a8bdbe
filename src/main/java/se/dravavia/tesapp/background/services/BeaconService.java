/*
 * Bound and started service that runs a BeaconScanner and keeps a distance-sorted list of nearby
 * beacons whose device name starts with "MiniBeacon". A start intent with the battery action moves
 * the state from IDLE to BATTERY, starts a scan and, five seconds later, reports each listed
 * beacon's serial id and battery byte before returning to IDLE and stopping the scan. Alarm
 * sending is driven by BeaconStateWatcher, which reads the shared state, beacons, handler and
 * callback fields. The beacons list is its own lock, held while the scan listener refills it and
 * while the timeout and watcher iterate it.
 */
package se.dravavia.tesapp.background.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import timber.log.Timber;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.managers.beacon.Beacon;
import se.dravavia.tesapp.managers.beacon.BeaconScanner;
import se.dravavia.tesapp.tesrest.model.generaldata.beacon.BatteryStatusDto;

public class BeaconService extends Service {
    /**
     * Integer codes for the state field; IDLE is the only state from which a battery request
     * starts a scan.
     */
    public static final class BeaconState {
        protected BeaconState() {}
        public static final int IDLE = 1;
        public static final int BATTERY = 2;
        public static final int PENDING = 3;
        public static final int PERSONAL_ALARM = 4;
        public static final int ASSISTANCE_ALARM = 5;
        private static final int[] values = {IDLE, BATTERY, PENDING, PERSONAL_ALARM, ASSISTANCE_ALARM};
    }

    public static final String ACTION_BATTERY = "tesapp.beacon.intent.action.BATTERY";

    /**
     * Called by BeaconStateWatcher just before it builds an alarm, whether or not any beacons were
     * found.
     */
    public interface BeaconCallback {
        void onReady();
    }

    public BeaconScanner beaconManager;
    /**
     * Package-visible so BeaconStateWatcher can read it, and used as the monitor guarding its own
     * contents.
     */
    List<Beacon> beacons = new ArrayList<>();
    /**
     * Bound to the looper of the thread that constructs the service, so the battery timeout and
     * the watcher's retries run on that thread.
     */
    public Handler handler = new Handler();
    @Inject public RemoteActionSender alarmService;
    public BeaconCallback callback;
    /**
     * Starts at IDLE; battery requests and alarms move it away, and the battery timeout and reset
     * put it back.
     */
    public int state = BeaconState.IDLE;
    private final IBinder binder = new LocalBinder();

    /**
     * Returned from onBind so a client in the same process can call getService and use this
     * instance directly.
     */
    public final class LocalBinder extends Binder {
        public BeaconService getService() {
            return BeaconService.this;
        }
    }

    private BeaconScanner.BeaconListener scanListener = new BeaconScanner.BeaconListener() {
        @Override
        public void onBeaconsUpdated(List<Beacon> list) {
            // Sorts the incoming list in place by ascending average distance, so beacons at 3.2
            // and 0.8 are kept as 0.8 then 3.2, and alarms list the nearest first.
            Collections.sort(list, new Comparator<Beacon>() {
                @Override
                public int compare(Beacon beacon, Beacon other) {
                    return Double.compare(beacon.averageDistance(), other.averageDistance());
                }
            });
            Timber.d("Beacons in range: " + list);
            // Clearing and refilling under the lock means readers never see a half-rebuilt list;
            // each update replaces the previous contents entirely.
            synchronized (beacons) {
                beacons.clear();
                for (Beacon beacon : list) {
                    // Beacons with no name or without the prefix are dropped, so the list can be
                    // empty even while the scan finds devices.
                    if (beacon.device.getName() == null || !beacon.device.getName().startsWith("MiniBeacon")) {
                        continue;
                    }
                    beacons.add(beacon);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The scanner is created and wired to the listener here; onDestroy stops it and nulls the
        // field, which is why later code checks it for null.
        beaconManager = new BeaconScanner(this);
        beaconManager.listener = scanListener;
        TESApp.getComponentApi().inject(this);
    }

    @Override
    public void onDestroy() {
        Timber.d("BeaconService onDestroy()");
        beaconManager.stopScan();
        beaconManager = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("BeaconService started");
        if (intent != null && intent.getAction() == ACTION_BATTERY) {
            Timber.d("BeaconService started with action=ACTION_BATTERY");
            // A battery request arriving during a battery scan or an alarm is ignored.
            if (state == BeaconState.IDLE) {
                state = BeaconState.BATTERY;
                try {
                    beaconManager.startScan();
                } catch (Exception e) {
                    Timber.e("Problem when starting beacon scanning.");
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If an alarm or reset changed the state within the five seconds, the
                        // battery report is abandoned and scanning is left to whatever set the new
                        // state.
                        if (state != BeaconState.BATTERY) {
                            return;
                        }

                        List<BatteryStatusDto> lookup = new ArrayList<BatteryStatusDto>();
                        synchronized (beacons) {
                            Timber.i("Send battery status, beacons="+beacons);
                            for (Beacon beacon : beacons) {
                                BatteryStatusDto status = new BatteryStatusDto();
                                status.id = beacon.getSerialId();
                                // battery level byte of the scan record
                                status.level = beacon.scanRecord[37];
                                lookup.add(status);
                            }
                        }
                        alarmService.reportBeaconBatteryLevel(lookup);

                        state = BeaconState.IDLE;
                        // The posted runnable can still fire after onDestroy has nulled the
                        // scanner.
                        if (beaconManager != null) {
                            beaconManager.stopScan();
                        }
                    }
                }, 5000L);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    static void handleResponse(ResponseBody response) throws Exception {
    }

    void handleError(Throwable error) throws Exception {
    }

    /**
     * Returning to IDLE makes a pending battery timeout or watcher see a changed state and stop
     * without sending.
     */
    public final void reset() {
        state = BeaconState.IDLE;
        if (beaconManager != null) {
            beaconManager.stopScan();
        }
        beacons.clear();
    }

    /**
     * Sends the personal (assault) alarm with the nearest beacons. The scan started on the first
     * press keeps running; the watcher sends once beacons are found or its retries run out.
     */
    public final void sendBeaconNotification() {
        // The state must be set before posting, because the watcher captures it at construction
        // and quits on any later run where it differs.
        state = BeaconState.PERSONAL_ALARM;
        handler.post(new BeaconStateWatcher(this));
    }

}
