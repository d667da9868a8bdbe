/*
 * View behind UserSettingsPresenter. Rows are checked by an int title resource, and it also shows
 * version and device info strings, an AlarmSound list with a muted flag, and a call that opens the
 * password change.
 */
package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.AlarmSound;

public interface SettingsView extends BaseView {
    void setRowChecked(int titleRes, boolean checked);

    void showVersion(String version);

    void showDeviceInfo(String phoneName,
                             String number, String primary, String secondary);

    void showAlarmSounds(List<AlarmSound> sounds, boolean muted);

    void showAlarmSettingsRow();

    void openChangePassword();
}
