/*
 * Screen that lists queued alarms in a RecyclerView and shows a bar with counts of ongoing alarms
 * and presences. initViews builds the AlarmQueueAdapter, sends its accept, reject and swipe
 * actions to the presenter, and registers a broadcast receiver for presence updates. The presenter
 * calls back through the AlarmDetailView methods to replace the list, show or hide the counts,
 * open the ongoing dialog and show the outcome of requests. onResume starts a 10-second tick that
 * rebinds the list and onPause disposes it. The receiver registered in initViews is unregistered
 * in onDestroyView, so those two calls have to stay paired.
 */
package se.dravavia.tesapp.fragments.alarmlist;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.AlarmActivity;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.data.models.Presence;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.domain.VerificationMethod;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.fragments.base.MessageView;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.AlarmListPresenter;
import se.dravavia.tesapp.messages.AlarmDetailView;
import se.dravavia.tesapp.util.VibratorHelper;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

public final class AlarmListFragment extends FlaggedPresenterFragment<AlarmListPresenter, AlarmDetailView>
        implements AlarmDetailView, AlarmListAdapter2.AlarmListListener, MessageView {
    /**
     * Created in initViews. showAlarms and the 10-second refresh write to it, so neither may run
     * before initViews.
     */
    public AlarmQueueAdapter adapter;
    RecyclerView recyclerView;

    /**
     * Assigned from outside this class. It hears about each accepted alarm and about each resume.
     */
    public OngoingListener ongoingListener;

    /**
     * Never assigned in this class, yet initViews and onResume both read it, so it must already be
     * set before those run.
     */
    public FeatureManager features;
    private TextView presencesText;
    private TextView alarmsText;
    private View ongoingLayout;
    private TextView emptyText;

    /**
     * Holds the dialog that showOngoingDialog opened, so hideOngoingDialog can dismiss it later.
     * It is null whenever no dialog is open.
     */
    private MasterDialog ongoingDialog;
    private Disposable refreshDisposable;
    /**
     * Created along with the fragment, so unregisterReceiver in onDestroyView gets the same
     * instance that initViews registered.
     */
    private PresenceReceiver presenceReceiver = new PresenceReceiver();

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_alarm_list;
    }

    @Override
    public final void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    /**
     * Yubico scans do nothing on this screen.
     */
    @Override
    public final void onYubicoScanned(String error) {

    }

    @Override
    public final void initViews(View view) {
        ongoingLayout = view.findViewById(R.id.layout_ongoing);
        alarmsText = (TextView) view.findViewById(R.id.alarms);
        presencesText = (TextView) view.findViewById(R.id.presences);
        emptyText = (TextView) view.findViewById(R.id.empty_list);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is built after features is available, because it receives the feature
        // manager.
        adapter = new AlarmQueueAdapter(getActivity(), features, loginManager);

        recyclerView.setAdapter(adapter);

        // Listens for the presence broadcast action. PresenceReceiver then adds or removes this
        // fragment as a message view.
        getActivity().registerReceiver(presenceReceiver,
                new IntentFilter("com.dravavia.tesapp.update.presence"));

        adapter.listener = new AlarmQueueAdapter.AlarmActionListener() {
            @Override
            public void onAlarmAccepted(Alarm alarm) {
                // The presenter starts the accept first, and only then is the ongoing listener
                // told.
                presenter.acceptAlarm(alarm, getActivity());
                ongoingListener.onAlarmAcknowledged();
            }

            @Override
            public void onAlarmRejected(Alarm alarm) {
                presenter.rejectAlarm(alarm, getActivity());
                // The notify is posted to the RecyclerView, so it runs on a later pass of the main
                // loop and not inside the current action callback.
                recyclerView.post(() -> refreshAdapter());
            }

            private void refreshAdapter() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void setAlarmSwiped(Alarm alarm, boolean swiped) {
                // The swiped flag goes to the presenter unchanged, and the presenter stores it on
                // the alarm.
                presenter.setAlarmActive(alarm, swiped);
            }
        };

        ongoingLayout.setOnClickListener(v -> onOngoingClicked(v));

        // Only onChanged is overridden, so only whole-list notifications update the empty text.
        // For example, a count of 0 shows it and a count of 3 hides it.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (adapter.getItemCount() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            }
        });

    }

    private void onOngoingClicked(View view) {
        presenter.openOngoingList(getActivity());
    }

    @Override
    public final void onResume() {
        super.onResume();

        ((AlarmActivity) getActivity()).updateFragment((Fragment) this);
        // When the Presence feature is off, the fragment is not registered as a message view here,
        // but a later presence broadcast can still add it.
        if (features.isDm80FeatureEnabled(Dm80Feature.Presence)) {
            view.addMessageView((MessageView) this);
        }
        if (ongoingListener != null) {
            ongoingListener.onOngoingChanged();
        }

        // Refresh the list every 10 seconds
        refreshDisposable = Observable.interval(10L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> refreshAlarms(aLong));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The null check covers a pause that comes before any resume.
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Removal runs whether or not the Presence feature added the view. It is paired with the
        // unregister of the receiver that initViews registered.
        view.removeMessageView(this);
        getActivity().unregisterReceiver(presenceReceiver);
    }

    @Override
    public final String getScreenName() {
        return "Alarm List";
    }

    @Override
    public final void showOngoingCounts(int alarmCount, int presenceCount) {
        // The presenter calls this only when at least one count is positive. When both are zero it
        // calls hideOngoingCounts, which hides the bar.
        ongoingLayout.setVisibility(View.VISIBLE);
        // A count of zero leaves the old text as it was, but the visibility lines below then hide
        // it. For example, (1, 0) sets the alarm line to the count 1 with the singular "alarm"
        // string and hides the presence line.
        if (alarmCount > 0) {
            int titleRes = alarmCount == 1 ? R.string.alarm :
                    R.string.alarms;
            alarmsText.setText(getString(R.string.ongoing_with_count,
                    alarmCount, getString(titleRes)));
        }
        if (presenceCount > 0) {
            int titleRes = presenceCount == 1 ? R.string.presence :
                    R.string.presences;
            presencesText.setText(getString(R.string.ongoing_with_count,
                    presenceCount, getString(titleRes)));
        }
        alarmsText.setVisibility(alarmCount > 0 ? View.VISIBLE : View.GONE);
        presencesText.setVisibility(presenceCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void showAlarms(List<Alarm> alarms) {
        // Two whole-list notifications fire: the first with alarms null, the second with the new
        // list. The empty-text observer runs for both, and the second call sets the final state.
        adapter.alarms = null;
        adapter.notifyDataSetChanged();
        adapter.alarms = alarms;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void hideOngoingCounts() {
        ongoingLayout.setVisibility(View.GONE);
    }

    @Override
    public final void showSendingRequest() {
        // Progress stays up while an accept request is pending. Every status outcome clears it
        // through hideLoading.
        view.showLoading(R.string.sending_alarm_request, false, null);
    }

    @Override
    public final void showAlarmTakenBy(String responsePerson) {
        // An empty or null responder name means the response time ran out. Otherwise the message
        // names who took the alarm.
        hideLoading();
        if (TextUtils.isEmpty(responsePerson)) {
            showErrorMessage(R.string.response_time_expired);
        } else {
            showColoredMessage(getString(R.string.assigned_to_someone_else, responsePerson));
        }
    }

    @Override
    public final void onAlarmAssigned() {
        hideLoading();
    }

    @Override
    public final void showNoServerAnswer() {
        hideLoading();
        // Reached when the presenter's 20-second fallback fires and no status has come back from
        // the server.
        new MasterDialog(getActivity())
                .setTitle(R.string.warning)
                .setMessage(R.string.alarm_message)
                .setCancelButton(R.string.ok)
                .show2();
    }

    @Override
    public final void hideLoading() {
        view.hideLoading();
    }

    @Override
    public final void showNoConnection() {
        view.showDialog(R.string.warning, R.string.server_missing_connection);
    }

    @Override
    public final void showPresenceScanned(String name) {
        showColoredMessage(getString(R.string.presence_scanned, name));
        // Starting a presence vibrates for 600 ms, and finishing one vibrates for 300 ms.
        VibratorHelper.vibrateFor(getActivity(), 600L);
    }

    @Override
    public final void showPresenceAlreadyStarted(String pausedPresence, String currentPresence) {
        showInfoMessage(getString(R.string.presence_already_started, pausedPresence, currentPresence));
    }

    @Override
    public final void showCantStartMorePresence() {
        showInfoMessage(getString(R.string.cant_start_more_presence));
    }

    @Override
    public final void showPresenceFinished(String presence) {
        showColoredMessage(getString(R.string.presence_finished_at, presence));
        VibratorHelper.vibrateFor(getActivity(), 300L);
        // Finishing a presence also closes the ongoing dialog if it is open.
        hideOngoingDialog();
    }

    @Override
    public final void showCantStartPresence() {
        showWarning(R.string.cant_start_presence);
    }

    @Override
    public final void showOngoingDialog(List<Object> objects) {
        // This is a separate adapter that lives only in the dialog. Its mixed list holds header
        // strings, Presence items and Alarm items. With this fragment as its listener, a tap comes
        // back through acknowledgePresence or acknowledgeAlarm.
        AlarmListAdapter2 adapter = new AlarmListAdapter2();
        adapter.items = objects;
        adapter.notifyDataSetChanged();
        adapter.listener = this;
        View view = View.inflate(getActivity(), R.layout.ongoing_actions_list, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.ongoing_actions_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        ongoingDialog = new MasterDialog(getActivity());
        ongoingDialog.setListener((MasterDialog.DialogListener) null)
                .addContentView(view)
                .show2();
    }

    /**
     * The field is set to null after dismissing, so a repeated call does nothing.
     */
    private void hideOngoingDialog() {
        if (ongoingDialog != null) {
            ongoingDialog.dialog.dismiss();
            ongoingDialog = null;
        }
    }

    @Override
    public final void acknowledgePresence(Presence presence) {
        // A presence chosen in the dialog is finished without a verification method. The presenter
        // may first ask for a reason.
        presenter.updatePresence(presence, VerificationMethod.None);
        hideOngoingDialog();
    }

    @Override
    public final void acknowledgeAlarm(Alarm alarm) {
        presenter.showAlarm(alarm);
        hideOngoingDialog();
    }

    @Override
    public final void onRfidScanned(String s) {
        // The raw tag string goes to the presenter, which decides whether to start, resume or
        // finish a presence.
        presenter.onTagScanned(s);
    }

    @Override
    public final void showStartPresenceInAlarm() {
        showHint(R.string.start_presence_in_alarm_view);
    }

    @Override
    public final void showEndPresenceInAlarm() {
        showHint(R.string.end_presence_in_alarm);
    }

    /**
     * The tick value is ignored; each tick only rebinds the rows.
     */
    private void refreshAlarms(Long aLong) throws Exception {
        adapter.notifyDataSetChanged();
    }

    public interface OngoingListener {
        void onOngoingChanged();
        void onAlarmAcknowledged();
    }

    /**
     * A missing "presence_enabled" extra counts as false, so this fragment is removed as a message
     * view.
     */
    public final class PresenceReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            boolean enabled = intent.getBooleanExtra("presence_enabled", false);
            if (enabled) {
                view.addMessageView((MessageView) AlarmListFragment.this);
            } else {
                view.removeMessageView(AlarmListFragment.this);
            }
        }
    }
}
