/*
 * Binds a person's key number, gate code and lock battery icons into a key info section. The
 * constructor reduces the person's locks to one gate battery status and one door battery status.
 * bind later uses these, together with the key info and door code, to decide which rows and icons
 * to show.
 */
package se.dravavia.tesapp.views.personinfo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import se.dravavia.android.network.dtos.LockDto.BatteryStatus;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Person;

import static android.text.Html.fromHtml;
import static android.text.TextUtils.isEmpty;
import static java.lang.String.format;

public final class PersonInfoBinder {

    private String keyInfo;
    private String doorCode;

    private BatteryStatus gateBattery;
    private BatteryStatus doorBattery;

    public PersonInfoBinder(Person p) {
        readBatteryStatuses(p.getLocks());
        keyInfo = p.getKeyInfo();
        doorCode = p.getDoorCode();
    }

    /**
     * Returns true when the key section ends up visible, false when there is nothing to show.
     */
    public final boolean bind(Context c, View v) {
        final View keyLayout = v.findViewById(R.id.key_info);
        final TextView keyNumber = (TextView) v.findViewById(R.id.key_nbr);
        final TextView gateNumber = (TextView) v.findViewById(R.id.gate_key);
        final ImageView doorLock = (ImageView) v.findViewById(R.id.lock_icon);
        final ImageView gateLock = (ImageView) v.findViewById(R.id.lock_gate_icon);

        // Show the key info section if the person has any of the requested key information
        keyNumber.setText(fromHtml(format(c.getString(R.string.key_nbr), keyInfo)));
        gateNumber.setText(fromHtml(format(c.getString(R.string.gate_nbr), doorCode)));

        // The section is hidden first, so it becomes visible only if one of the two checks below
        // shows it.
        keyLayout.setVisibility(View.GONE);
        // The gate row shows when there is a door code or a known gate battery status.
        if (!isEmpty(doorCode) || gateBattery != null) {
            keyLayout.setVisibility(View.VISIBLE);
            gateNumber.setVisibility(View.VISIBLE);
        } else
            gateNumber.setVisibility(View.GONE);

        // The key row shows when there is key info or a known door battery status.
        if (!isEmpty(keyInfo) || doorBattery != null) {
            keyLayout.setVisibility(View.VISIBLE);
            keyNumber.setVisibility(View.VISIBLE);
        } else
            keyNumber.setVisibility(View.GONE);

        if (keyLayout.getVisibility() == View.VISIBLE) {
            showBatteryIcons(doorLock, gateLock);
            keyNumber.setText(fromHtml(format(c.getString(R.string.key_nbr), keyInfo)));
            gateNumber.setText(fromHtml(format(c.getString(R.string.gate_nbr), doorCode)));
            return true;
        }

        return false;
    }

    /**
     * A null status hides that icon. 236 and 516 select the icon sets that BatteryIcons keeps for
     * those lock types.
     */
    private void showBatteryIcons(ImageView doorLock, ImageView gateLock) {
        if (doorBattery != null)
            BatteryIcons.showBatteryIcon(doorBattery, doorLock, 236);
        else
            doorLock.setVisibility(View.GONE);
        if (gateBattery != null)
            BatteryIcons.showBatteryIcon(gateBattery, gateLock, 516);
        else
            gateLock.setVisibility(View.GONE);
    }

    /**
     * Only gate locks and locks with installation type 1 count; other locks are ignored. A null
     * list leaves both statuses null.
     */
    private void readBatteryStatuses(List<LockInfo> locks) {
        if (locks != null) {
            for (LockInfo lock : locks) {
                BatteryStatus batteryStatus = lock.getBattStatus();
                if (lock.isGateLock()) {
                    // Keeps whichever status has the larger ordinal in BatteryStatus, so the
                    // result does not depend on lock order.
                    if (gateBattery == null || batteryStatus.ordinal() > gateBattery.ordinal()) {
                        gateBattery = batteryStatus;
                    }
                } else if (lock.getInstallationType() == 1) {
                    // With several locks, keep the status with the highest ordinal
                    if (doorBattery == null || batteryStatus.ordinal() > doorBattery.ordinal())
                        doorBattery = batteryStatus;
                }
            }
        }
    }

}
