/*
 * Settings-list row whose public constructor sets checked to true, the arrow icon and the alarm
 * settings title.
 */
package se.dravavia.tesapp.views.personinfo;

import se.dravavia.dm80app.R;

/**
 * Represents the alarm settings entry
 *
 */
public final class AlarmItem {

    public int titleRes;
    /**
     * The -1 default is overwritten by the constructor.
     */
    public int iconRes = -1;
    public boolean checked;

    private AlarmItem(Boolean checked) {
        this.checked = checked;
        iconRes = R.drawable.ic_list_arrow_right;
        titleRes = R.string.alarm_settings;
    }

    public AlarmItem() {
        this(Boolean.TRUE);
    }
}
