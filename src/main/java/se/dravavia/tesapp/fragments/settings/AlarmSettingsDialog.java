/*
 * Dialog that edits one alarm sound's settings: sound, vibration, ring volume, signal choice and
 * silent hours. While it is open, the ring stream plays at the alarm's volume. The volume the
 * device had when the dialog opened is put back on cancel or save. Save checks that sound or
 * vibration is enabled. When sound and silent hours are both on, the start and end times must both
 * be filled in, valid and different. The result goes to OnSaveListener, and cancelling finishes
 * the hosting activity.
 */
package se.dravavia.tesapp.fragments.settings;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.AlarmSoundSettingActivity;
import se.dravavia.tesapp.data.models.AlarmSound;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;
import se.dravavia.tesapp.views.dialogs2.Toaster;

public final class AlarmSettingsDialog extends MasterDialog {
	private final AlarmSound alarm;
	private final Switch vibrationSwitch;
	public final TextView currentSignal;
	private final Switch soundSwitch;
	private final View soundSelection;
	private final TextView labelSound;
	private final TextView silentHoursLabel;
	private final Switch silentHoursSwitch;
	private final View silentHoursLayout;
	private final TextView silentStart;
	private final TextView silentEnd;
	private final TextView vibrateLabel;
	private final TextView volumeLabel;
	private final SeekBar volumeSeekBar;
	/**
	 * Used to switch the ring stream between the alarm's volume and the device's original volume.
	 */
	AudioManager audioManager;
	Toaster host;
	/**
	 * Tracks the slider, so choosing a signal can apply the volume picked most recently.
	 */
	int volume;
	/**
	 * The ring volume from before the dialog changed it; restoreVolume puts it back.
	 */
	private int originalVolume;
	private final AlarmSoundSettingActivity activity;
	private final OnSaveListener listener;

	public AlarmSettingsDialog(AlarmSoundSettingActivity context, Toaster host, final AlarmSound alarm, OnSaveListener listener) {
		super(context);
		this.alarm = alarm;
		this.activity = context;
		this.host = host;
		this.listener = listener;

		View customView = LayoutInflater.from(context).inflate(R.layout.dialog_alarm_settings, contentContainer, false);

		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		labelSound = (TextView) customView.findViewById(R.id.label_sound);
		soundSwitch = (Switch)customView.findViewById(R.id.switch_sound);
		silentHoursLabel = (TextView) customView.findViewById(R.id.label_silent_hours_switch);
		silentHoursSwitch = (Switch)customView.findViewById(R.id.switch_silent_hours);
		silentHoursLayout = customView.findViewById(R.id.silent_hours);
		silentStart = (TextView) customView.findViewById(R.id.silent_start);
		silentEnd = (TextView) customView.findViewById(R.id.silent_end);
		vibrationSwitch = (Switch)customView.findViewById(R.id.switch_vibration);
		vibrateLabel = (TextView) customView.findViewById(R.id.label_vibrate);
		soundSelection = customView.findViewById(R.id.sound_selection);
		currentSignal = (TextView)customView.findViewById(R.id.current_signal);

		currentSignal.setText(alarm.getSoundName());

		soundSwitch.setChecked(alarm.isSound());
		silentHoursSwitch.setChecked(alarm.isSilentHoursEnabled());
		vibrationSwitch.setChecked(alarm.isVibration());
		volumeLabel = (TextView) customView.findViewById(R.id.alarm_volume_label);
		volumeSeekBar = (SeekBar) customView.findViewById(R.id.alarm_volume);

		// Read before the override below, or the device's own setting would be lost.
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// The slider's range equals the ring stream's range, so the saved progress is a
		// ring-stream volume level.
		volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
		volume = alarm.getVolume();
		volumeSeekBar.setProgress(volume);

		// At volume 0, vibration is the only way left to alert, so its switch is locked, matching
		// what VolumeChangeListener does when the slider reaches 0.
		if(volume == 0) {
			vibrationSwitch.setEnabled(false);
		}

		// Applies the alarm's volume to the ring stream for as long as the dialog is open.
		audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);

		// The listener is attached after setProgress, so the initial value does not trigger the
		// volume-zero error.
		volumeSeekBar.setOnSeekBarChangeListener(new VolumeChangeListener());

		// Initially hide the silent hours if sound is deactivated
		setSoundEnabled(alarm.isSound());

		// When either stored time is missing, both fall back to 23:00 through 05:00.
		if(alarm.getStartOff() != null && alarm.getEndOff() != null) {
			setTimeText(silentStart, alarm.getStartOff());
			setTimeText(silentEnd, alarm.getEndOff());
		} else {
			setTimeText(silentStart, DateHelper.parseTime("23:00").getTime());
			setTimeText(silentEnd, DateHelper.parseTime("05:00").getTime());
		}

		// Toggle listeners are attached after the initial setChecked calls, so setting up the
		// dialog does not fire them.
		soundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSoundToggled(buttonView, isChecked));

		silentHoursSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSilentHoursToggled(buttonView, isChecked));

		soundSelection.setOnClickListener(view -> onChooseSignal(view));

		addContentView(customView);

		setTitle(context.getString(R.string.alarm_sound_priority, alarm.getPriority()));

		setCancelButton(R.string.cancel, () -> onCancel());
		setPrimaryButton(R.string.save, view -> onSaveClicked(view), false);
	}

	private void onSoundToggled(CompoundButton buttonView, boolean isChecked) {
		setSoundEnabled(isChecked);
	}

	private void onSilentHoursToggled(CompoundButton buttonView, boolean isChecked) {
		setSilentHoursVisible(isChecked);
	}

	/**
	 * Cancelling restores the device volume and closes the whole hosting activity, not just the
	 * dialog.
	 */
	private void onCancel() {
		restoreVolume();
		activity.finish();
	}

	/**
	 * Each time view gets its own Calendar, which the click listener captures. Each picker
	 * therefore opens on that view's last chosen time, and applyTime writes the new time back into
	 * the same Calendar.
	 */
	private void setTimeText(final TextView view, Date date) {
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		view.setOnClickListener(v -> showTimePicker(cal, view, v));
		view.setText(DateHelper.formatTime(date));
	}

	private void showTimePicker(Calendar cal, TextView view, View v) {
		// The picker uses 24-hour mode, matching the 24-hour text that isValidTime accepts.
		Dialog picker = new TimePickerDialog(activity, (timePicker, hours , minutes ) ->
		{
			applyTime(cal, view, timePicker, hours , minutes );
		},
			cal.get(Calendar.HOUR_OF_DAY),
			cal.get(Calendar.MINUTE),
			true);

		picker.show();
	}

	private static void applyTime(Calendar cal, TextView view, TimePicker timePicker, int hours , int minutes ) {
		cal.set(Calendar.HOUR_OF_DAY, hours );
		cal.set(Calendar.MINUTE, minutes);

		view.setText(DateHelper.formatTime(cal.getTime()));
	}

	/**
	 * Starts from a cleared Calendar, so only the hour and minute differ between results and
	 * comparing two results compares only the time of day. For example, "5:00" and "05" both give
	 * 05:00, and "7:30" gives 07:30. The input must already pass isValidTime, because parseInt
	 * throws on other text.
	 */
	private static Calendar parseTime(String input) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		if(input.contains(":")) {
			String[] split = input.split(":");
			String hour = split[0];
			String minutes = split[1];
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
			cal.set(Calendar.MINUTE, Integer.parseInt(minutes));
		} else {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(input));
		}

		return cal;
	}

	/**
	 * Turning sound on shows the silent-hours area only if its switch is checked. Turning sound
	 * off hides that area but keeps the switch state for later.
	 */
	private void setSoundEnabled(boolean enabled) {
		if(enabled) {
			silentHoursLabel.setVisibility(View.VISIBLE);
			silentHoursSwitch.setVisibility(View.VISIBLE);
			soundSelection.setVisibility(View.VISIBLE);
			volumeLabel.setVisibility(View.VISIBLE);
			volumeSeekBar.setVisibility(View.VISIBLE);
			setSilentHoursVisible(silentHoursSwitch.isChecked());
		} else {
			silentHoursLabel.setVisibility(View.GONE);
			silentHoursSwitch.setVisibility(View.GONE);
			soundSelection.setVisibility(View.GONE);
			volumeLabel.setVisibility(View.GONE);
			volumeSeekBar.setVisibility(View.GONE);
			setSilentHoursVisible(false);
		}
	}

	private void setSilentHoursVisible(boolean visible) {
		if(visible) {
			silentHoursLayout.setVisibility(View.VISIBLE);
		} else {
			silentHoursLayout.setVisibility(View.GONE);
		}
	}

	private void save() {
		// Restores the device volume before reporting, so the caller sees the device in its
		// original state.
		restoreVolume();
		listener.onSave(soundSwitch.isChecked(), silentHoursSwitch.isChecked(), silentStart.getText().toString(), silentEnd.getText().toString(), vibrationSwitch.isChecked(), volumeSeekBar.getProgress());
		dialog.dismiss();
	}

	private static boolean isValidTime(TextView view) {
		String startTime = view.getText().toString();
		// H:MM or HH:MM, or only the hour
		return startTime.matches("(([01]?[0-9]|2[0-3]):[0-5][0-9])|([01]?[0-9]|2[0-3])");
	}

	private void restoreVolume() {
		audioManager.setStreamVolume(AudioManager.STREAM_RING, originalVolume, 0);
	}

	private void onSaveClicked(View view) {
		// An alarm with both sound and vibration off has no way to alert, so saving is refused.
		if(!soundSwitch.isChecked() && !vibrationSwitch.isChecked()) {
			host.showError(R.string.alarm_enabled_without_method);
			return;
		}

		// Silent hours are checked only when sound and silent hours are both on; in every other
		// case the dialog saves straight away.
		if(soundSwitch.isChecked() && silentHoursSwitch.isChecked()) {
			if(!TextUtils.isEmpty(silentStart.getText()) && !TextUtils.isEmpty(silentEnd.getText())) {
				if(!isValidTime(silentStart) || !isValidTime(silentEnd)) {
					host.showError(R.string.invalid_silent_hour_specified);

				} else {
					// Equal start and end times are rejected even when written differently; for
					// example, "5" and "05:00" both parse to 05:00.
					boolean sameStartEnd = parseTime(silentStart.getText().toString()).getTime().compareTo(parseTime(silentEnd.getText().toString()).getTime()) == 0;
					if(sameStartEnd) {
						host.showError(R.string.invalid_silent_hours_match);
						return;
					} else {
						save();
					}
				}
			} else {
				host.showError(R.string.must_enter_both_silent_hours);
				return;
			}
		} else {
			save();
		}
	}

	private void onChooseSignal(View view) {
		// Sets the ring stream to the slider's volume before the system ringtone picker opens. The
		// picker hides the silent choice, and its result goes to the activity's onActivityResult
		// with request code 4.
		audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
			activity.getString(R.string.choose_alarm_signal, alarm.getPriority()));
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		activity.startActivityForResult(intent, 4);
	}

	/**
	 * Moving the slider to 0 forces vibration on and locks its switch, showing the no-method error
	 * first if vibration was off. For example, dragging from 3 to 0 with vibration off shows the
	 * error, then checks vibration. Any volume above 0 unlocks the switch again.
	 */
	final class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			volume = progress;
			if(progress == 0) {
				if(!vibrationSwitch.isChecked()) {
					host.showError(R.string.alarm_enabled_without_method);
				}
				vibrationSwitch.setChecked(true);
				vibrationSwitch.setEnabled(false);
			} else {
				vibrationSwitch.setEnabled(true);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}

	/**
	 * The silent times are passed as the raw text of the time views, in the format that
	 * isValidTime and parseTime accept.
	 */
	public interface OnSaveListener {
		void onSave(boolean enabled, boolean silentHoursEnabled, String silentStart, String silentEnd, boolean vibrate, int volume);
	}
}
