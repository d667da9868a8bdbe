/*
 * Shows an incoming alarm in a full-screen dialog that the back key cannot dismiss, and
 * acknowledges it when the positive button is pressed. The constructor fills the type, name and
 * identifier views from the Alarm, choosing the social security number or the alarm's code by the
 * ShowSSN feature flag. The click handler stops the alarm's sound through AlarmPlayer, completes
 * the alarm through AlarmWorkflow, and queues an acknowledgement action on the
 * RemoteActionSender's server handler before dismissing.
 */
package se.dravavia.tesapp.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Date;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.domain.AlarmWorkflow;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.domain.VerificationMethod;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.tesrest.actionhandler.actions.AlarmAckAction;
import se.dravavia.tesapp.tesrest.model.actiondata.alarm.AlarmStatusSentData;

public final class EmergencyAlarmDialog extends Dialog {

	private final Alarm alarm;
	private final AlarmPlayer alarmRepository;
	private final RemoteActionSender session;
	private final AlarmWorkflow alarmStatusHandler;
	private FeatureManager features;

	public EmergencyAlarmDialog(Alarm alarm, Context context, AlarmPlayer alarmRepository,
								RemoteActionSender session, AlarmWorkflow alarmStatusHandler, FeatureManager features) {
		super(context, R.style.DialogFullscreen);
		this.alarm = alarm;
		this.alarmRepository = alarmRepository;
		this.session = session;
		this.alarmStatusHandler = alarmStatusHandler;
        this.features = features;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_emergency, null);
		setContentView(view);

		TextView type = (TextView) view.findViewById(R.id.type);
		// A null or empty type description falls back to the generic emergency alarm string
		// resource.
		if (TextUtils.isEmpty(alarm.getTypeDescription())) {
			type.setText(R.string.emergency_alarm);
		} else {
			type.setText(alarm.getTypeDescription());
		}
		TextView ssn = (TextView) view.findViewById(R.id.social_security_nbr);
		ssn.setTypeface(null, Typeface.ITALIC);

		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(alarm.getPersonNameOrCode());

		if (features.isDm80FeatureEnabled(Dm80Feature.ShowSSN)) {
			ssn.setText(alarm.getSSN());
		} else {
			ssn.setText(alarm.getCode());
		}

		((TextView) view.findViewById(R.id.positive)).setOnClickListener(this::onPositiveClicked);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// With cancel disabled, the positive button is the one path in this class that dismisses
		// the dialog, so the alarm is not closed without being completed and acknowledged.
		setCancelable(false);
	}

	private void onPositiveClicked(View view) {
		alarmRepository.stopSound(alarm.getID());
		// The completion time and the acknowledgement time come from two separate Date instances,
		// so they can differ by the milliseconds between the calls.
		alarmStatusHandler.completeAlarm(alarm, new Date(), VerificationMethod.None);
		AlarmAckAction action = new AlarmAckAction();
		AlarmStatusSentData data = new AlarmStatusSentData(session.session.getPersonnelId(),
				session.settings.getPhoneNumber(), new Date(), session.session.getName());
		action.setAlarmAckData(alarm.getID(), data, alarm.getDm80Uuid());
		// The acknowledgement is queued under the session's department, carrying the alarm id and
		// the getDm80Uuid value set on the line above.
		session.serverHandler.addAction(action, session.session.getDepartmentId());
		dismiss();
	}

}
