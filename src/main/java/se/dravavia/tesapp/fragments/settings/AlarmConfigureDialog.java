/*
 * Dialog that turns alarms on or off and lists the alarm sounds. The switch and the `disabled`
 * flag decide whether the sound list or a warning is shown. Toggling the switch swaps those two
 * views and reports the new state to the caller's listener. Tapping a listed sound opens the sound
 * settings screen for that alarm's priority.
 */
package se.dravavia.tesapp.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.AlarmSoundSettingActivity;
import se.dravavia.tesapp.data.models.AlarmSound;
import se.dravavia.tesapp.managers.navigation.AlarmSoundAdapter;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

public final class AlarmConfigureDialog extends MasterDialog {
	private OnEnabledChangeListener listener;
	private final Switch enabledSwitch;
	private TextView warningView;
	private final ListView alarmList;

	public AlarmConfigureDialog(final Context context, final AlarmSoundAdapter adapter,
								   boolean disabled, OnEnabledChangeListener listener) {
		super(context);
		this.listener = listener;

		View customView = LayoutInflater.from(context).inflate(R.layout.dialog_alarm_configure, contentContainer, false);
		enabledSwitch = (Switch) customView.findViewById(R.id.switch_enabled);
		warningView = (TextView) customView.findViewById(R.id.alarm_warning);
		alarmList = (ListView) customView.findViewById(R.id.list_alarm_configuration);
		alarmList.setAdapter(adapter);
		// Each row opens AlarmSoundSettingActivity with the tapped alarm's priority as the
		// "alarm_prio" extra.
		alarmList.setOnItemClickListener((parent, view, position, id) -> onAlarmItemClick(context, adapter, parent, view, position, id));

		// The starting state comes from the constructor flag: disabled shows the warning and hides
		// the list.
		enabledSwitch.setChecked(!disabled);
		warningView.setVisibility(disabled ? View.VISIBLE : View.GONE);
		alarmList.setVisibility(!disabled ? View.VISIBLE : View.GONE);

		// The listener is attached only after the initial setChecked, so setting up the dialog
		// does not report a change to the caller.
		enabledSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onEnabledChanged(buttonView, isChecked));

		setTitle(R.string.alarm_settings);
		setCancelButton(R.string.close);

		addContentView(customView);
	}

	private void onAlarmItemClick(Context context, AlarmSoundAdapter adapter, AdapterView<?> parent,
								  View view, int position, long id) {

		AlarmSound alarm = adapter.getItem(position);
		Intent intent = new Intent(context, AlarmSoundSettingActivity.class);
		intent.putExtra("alarm_prio", alarm.getPriority());
		context.startActivity(intent);
	}

	private void onEnabledChanged(CompoundButton buttonView, boolean enabled) {
		// The warning and the list always show opposite states. The caller's listener is told in
		// between, so it learns of every toggle made by the user.
		warningView.setVisibility(enabled ? View.GONE : View.VISIBLE);
		listener.onEnabledChanged(enabled);
		alarmList.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public interface OnEnabledChangeListener {
		void onEnabledChanged(boolean enabled);
	}

}
