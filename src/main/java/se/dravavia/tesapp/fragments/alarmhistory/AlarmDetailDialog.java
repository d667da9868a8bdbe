/*
 * Builds a read-only detail dialog for one alarm and shows it scrolled to the top. The constructor
 * inflates a scrolling layout, fills each field from the alarm, and hides rows that have nothing
 * to show. It then hands the content, title and an OK button to the MasterDialog base. A tap on
 * the person line opens that person's screen through the owning activity and closes the dialog.
 */
package se.dravavia.tesapp.fragments.alarmhistory;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.domain.VerificationMethod;
import se.dravavia.tesapp.fragments.person.PersonInfoFragment;
import se.dravavia.tesapp.fragments.relay.RelayActionAdapter;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.util.ViewUtils;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

public final class AlarmDetailDialog extends MasterDialog {
    BaseActivity activity;
    private final ScrollView scrollView;

    @Override
    public final void show2() {
        super.show2();
        // Posted to the scroll view's queue so the reset runs after show2 returns and the content
        // has been laid out, leaving the dialog at its top.
        scrollView.post(() -> scrollToTop());
    }

    public AlarmDetailDialog(BaseActivity activity, final Alarm alarm) {
        super(activity);
        this.activity = activity;
        // Inflated against contentContainer without attaching, so it gets that parent's layout
        // params; addContentView attaches it later.
        this.scrollView = (ScrollView) LayoutInflater.from(activity)
                .inflate(R.layout.dialog_alarm_history, contentContainer, false);

        TextView userInfoView = (TextView) scrollView.findViewById(R.id.userinfo);
        TextView codeView = (TextView) scrollView.findViewById(R.id.code);
        TextView receivedTimeView = (TextView) scrollView.findViewById(R.id.received_time);
        TextView acknowledgeTimeView = (TextView) scrollView.findViewById(R.id.acknowledge_time);
        TextView reasonView = (TextView) scrollView.findViewById(R.id.reason);
        TextView reasonLabelView = (TextView) scrollView.findViewById(R.id.reason_label);
        TextView verificationMethodView = (TextView) scrollView.findViewById(R.id.verification_method);
        TextView actionsLabelView = (TextView) scrollView.findViewById(R.id.actions_label);

        ListView listView = (ListView) scrollView.findViewById(R.id.list);

        final RelayActionAdapter actionAdapter = new RelayActionAdapter(this.activity);
        actionAdapter.setActions(alarm.getActions(), false);
        actionAdapter.disableEditing();
        listView.setAdapter(actionAdapter);

        // Called after setAdapter so the action rows exist when the list is sized to them, letting
        // the whole list sit inside the scroll view.
        ViewUtils.setListViewHeightBasedOnChildren(listView);

        if (actionAdapter.isEmpty()) {
            actionsLabelView.setVisibility(View.GONE);
        }

        // The click handler is installed only when a person exists, so onPersonClicked reads
        // getPerson() without a null check.
        if (alarm.getPerson() != null) {
            userInfoView.setText(alarm.getPersonNameOrCode());
            userInfoView.setOnClickListener(view -> onPersonClicked(alarm, view));
        } else {
            userInfoView.setVisibility(View.GONE);
        }

        codeView.setText(alarm.getCode());

        receivedTimeView.setText(DateHelper.formatDateOrTime(alarm.getTimeReceived()));
        acknowledgeTimeView.setText(DateHelper.formatDateOrTime(alarm.getTimeAcknowledged()));

        if (TextUtils.isEmpty(alarm.getReasonName())) {
            reasonView.setVisibility(View.GONE);
            reasonLabelView.setVisibility(View.GONE);
        } else {
            reasonView.setText(alarm.getReasonName());
        }

        String presenceVerificationType = alarm.getPresenceVerification();
        // equals is called on the constant, so a null value falls through to the manual label;
        // Lock shows the lock button text, RFID shows the enum's own name, and anything else reads
        // as manual.
        verificationMethodView.setText(VerificationMethod.Lock.toString().equals(presenceVerificationType) ?
                activity.getString(R.string.button_lock) :
                VerificationMethod.RFID.toString().equals(presenceVerificationType) ?
                        VerificationMethod.RFID.toString() :
                        activity.getString(R.string.manual));

        addContentView(scrollView);
        setTitle(alarm.getTypeDescription());
        setCancelButton(R.string.ok);
    }

    private void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    private void onPersonClicked(Alarm alarm, View view) {
        activity.pushFragment(PersonInfoFragment.newInstance(alarm.getPerson().getID()));
        dialog.dismiss();
    }
}
