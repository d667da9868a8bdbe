/*
 * Edits the alarm sound for one alarm priority through an AlarmSettingsDialog while the activity
 * itself stays hidden. onCreate loads the AlarmSound for the "alarm_prio" extra. On Android M and
 * later a silent ringer blocks the settings dialog, and a notice shows instead. A ringtone
 * returned with request code 4 is kept in ringtoneUri and ringtoneTitle until the dialog calls
 * saveSettings. saveSettings persists everything locally, sends the sound to the connection
 * service and finishes the activity.
 */
package se.dravavia.tesapp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.Calendar;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.activities.base.SessionActivity;
import se.dravavia.tesapp.data.models.AlarmSound;
import se.dravavia.tesapp.fragments.settings.AlarmSettingsDialog;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

public class AlarmSoundSettingActivity extends SessionActivity {

    /**
     * Null until a ringtone has been picked; saveSettings stores the signal only when this is set.
     */
    private Uri ringtoneUri;
    private AlarmSettingsDialog soundSettingsFragment;
    private String ringtoneTitle;

    private AlarmSound alarmSound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int alarmPrio = getIntent().getIntExtra("alarm_prio", -1);
        // Without an "alarm_prio" extra (default -1) nothing is loaded, no dialog appears and the
        // activity stays visible.
        if(alarmPrio != -1) {
            // Do not want this Activity to display since all functionality
            // is handled in the dialog
            setVisible(false);

            alarmSound = dataManager.getAlarmSound(alarmPrio);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                int currentApiVersion = android.os.Build.VERSION.SDK_INT;
                boolean dndModeOn = false;

                if (currentApiVersion >= android.os.Build.VERSION_CODES.M) {
                    int ringerMode = audioManager.getRingerMode();
                    if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                        dndModeOn = true;
                    }
                }

                // With the ringer silent, the settings dialog is never built; closing the notice
                // finishes the activity without saving anything.
                if (dndModeOn) {
                    MasterDialog dialog = new MasterDialog(this)
                            .setMessage(R.string.remove_silent_mode)
                            .setCloseButton(R.string.close);
                    dialog.dismissListener = this::onSilentModeDialogDismissed;
                    dialog.show2();
                    return;
                }
            }

            soundSettingsFragment = new AlarmSettingsDialog(
                    this,
                    messages,
                    alarmSound,
                    this::saveSettings
            );
            soundSettingsFragment.show();

        }
    }

    private void onSilentModeDialogDismissed(DialogInterface dialogInterface) {
        finish();
    }

    /**
     * Callback the settings dialog invokes to save. Silent hours are parsed with
     * DateHelper.parseTime and stored only when nightMode is on; the volume, vibration and
     * notification flags are stored on every call.
     */
    private void saveSettings(boolean vibration, boolean nightMode, String nightTimeFrom, String nightTimeTo, boolean notificationSound, int volume) {
        dataManager.saveAlarmSound(alarmSound, vibration, nightMode, notificationSound);

        if(ringtoneUri != null) {
            dataManager.saveAlarmSoundSignal(alarmSound, ringtoneTitle, ringtoneUri.toString());
        }
        if(nightMode) {
            Calendar fromCal = DateHelper.parseTime(nightTimeFrom);
            Calendar toCal = DateHelper.parseTime(nightTimeTo);

            dataManager.saveSilentHours(alarmSound, fromCal.getTime(), toCal.getTime());
        }

        dataManager.setAlarmVolume(alarmSound, volume);

        RemoteActionSender remoteActionSender = appComponent.getConnectionService();
        timber.log.Timber.i("ALARMSOUND - saveAlarmSoundRemotely()");
        // A session API version above 0 uses sendAlarmSound; 0 or below falls back to
        // sendAlarmSoundLegacy.
        if (remoteActionSender.session.getDm80ApiVersion() > 0) {
            remoteActionSender.sendAlarmSound(alarmSound);
        } else {
            remoteActionSender.sendAlarmSoundLegacy(alarmSound);
        }

        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the picker result: the URI from EXTRA_RINGTONE_PICKED_URI is resolved through
        // RingtoneManager to a title, which is written into the open dialog's currentSignal so the
        // choice shows before saving.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);

            ringtoneTitle = ringtone.getTitle(this);
            soundSettingsFragment.currentSignal.setText(ringtoneTitle);
        }
    }

    @Override
    public final boolean isSessionCheckEnabled() {
        return false;
    }

    public String toString() {
        return "Alarm Sound Setting Activity";
    }
}
