/*
 * Maps a lock type and a battery status to a lock icon drawable and shows it. iconsFor builds a
 * fresh map for each call. Each of the three known lock types maps all four statuses; any other
 * type leaves the map empty. showBatteryIcon looks up the icon for the status and always makes the
 * view visible.
 */
package se.dravavia.tesapp.views.personinfo;

import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import se.dravavia.android.network.dtos.LockDto.BatteryStatus;
import se.dravavia.dm80app.R;

/**
 * Picks the lock icon drawable for a lock type and battery status.
 */
public final class BatteryIcons {

    private static Map<BatteryStatus, Integer> iconsFor(int lockType) {
        Map<BatteryStatus, Integer> icons = new HashMap<>();

        switch (lockType) {
            case 236:
                icons.put(BatteryStatus.Unknown, R.drawable.ic_list_lock_unknown);
                icons.put(BatteryStatus.Critical, R.drawable.ic_list_lock_warning);
                icons.put(BatteryStatus.Low, R.drawable.ic_list_lock_low);
                icons.put(BatteryStatus.OK, R.drawable.ic_list_lock);
                break;
            case 516:
                icons.put(BatteryStatus.Unknown, R.drawable.ic_list_lock_gate_unknown);
                icons.put(BatteryStatus.Critical, R.drawable.ic_list_lock_gate_warning);
                icons.put(BatteryStatus.Low, R.drawable.ic_list_lock_gate_low);
                icons.put(BatteryStatus.OK, R.drawable.ic_list_lock_gate);
                break;
            case 354:
                icons.put(BatteryStatus.Unknown, R.drawable.ic_list_lock_med_unknown);
                icons.put(BatteryStatus.Critical, R.drawable.ic_list_lock_med_warning);
                icons.put(BatteryStatus.Low, R.drawable.ic_list_lock_med_low);
                icons.put(BatteryStatus.OK, R.drawable.ic_list_lock_med);
                break;
        }

        return icons;
    }

    /**
     * Unknown, Critical and Low each pick their own icon; any other status falls to the default
     * branch and gets the OK icon.
     */
    public static void showBatteryIcon(BatteryStatus status, ImageView view, int lockType) {
        Map<BatteryStatus, Integer> icons = iconsFor(lockType);
        switch (status) {
            case Unknown:
                view.setImageResource(icons.get(BatteryStatus.Unknown));
                view.setVisibility(View.VISIBLE);
                break;
            case Critical:
                view.setImageResource(icons.get(BatteryStatus.Critical));
                view.setVisibility(View.VISIBLE);
                break;
            case Low:
                view.setImageResource(icons.get(BatteryStatus.Low));
                view.setVisibility(View.VISIBLE);
                break;
            default:
                view.setImageResource(icons.get(BatteryStatus.OK));
                view.setVisibility(View.VISIBLE);
                break;
        }
    }
}
