/*
 * When the clock or time zone is changed while automatic network time is off, flags every ongoing
 * visit and the ongoing LSS work shift as time-changed. The receiver itself only detects the
 * change and logs it; the flagging runs later on the data manager's thread.
 */
package se.dravavia.tesapp.background.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.List;

import timber.log.Timber;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.data.realm.LssWorkShift;

public class TimeChangedReceiver extends BroadcastReceiver {

    public TimeChangedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            // A missing AUTO_TIME setting reads as 0 and counts as off, so the flagging still
            // runs.
            boolean autoTimeEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
            if (!autoTimeEnabled) {
                Timber.w("Time change detected with action %s and auto time is off", action);
                final DataManager dataManager = TESApp.getComponent().getDataManager();
                dataManager.runOnDataManagerThread(() -> markVisitsTimeChanged(dataManager));
            }
        }
    }

    private static void markVisitsTimeChanged(DataManager dataManager) {
        // Checked again at run time on the data manager thread; an empty visit list and a null
        // work shift simply skip their steps.
        if (dataManager.isUsable()) {
            List<Visit> visits = dataManager.getOngoingVisits();
            for (int i = 0; i < visits.size(); i++) {
                dataManager.setTimeChanged(visits.get(i), true);
            }

            LssWorkShift lssWorkShift = dataManager.getOngoingLssWorkShift();
            if (lssWorkShift != null) {
                dataManager.setLssTimeChanged(lssWorkShift, true);
            }
        }
    }
}
