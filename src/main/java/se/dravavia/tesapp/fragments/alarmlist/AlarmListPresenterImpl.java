/*
 * Presenter behind the alarm list: it reads alarms and presences from Realm, sends accept and
 * reject actions, and handles RFID presence scans. detachView2 subscribes the alarm query to
 * showAlarms and combines the active alarms with the presence list to update the counts; stop
 * disposes those subscriptions. acceptAlarm sends the accept, arms a 20-second fallback on
 * handler, and watches the alarm until AlarmStatusConsumer sees Assigned, Revoked or Completed,
 * each of which calls stop. start hides the loading indicator and clears view, so the
 * subscriptions, which call view without a null check, must be disposed before that.
 * updatePresence asks for a reason through the navigator when reasons exist, and then calls
 * completePresence.
 */
package se.dravavia.tesapp.fragments.alarmlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.AlarmScheduler;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.Presence;
import se.dravavia.tesapp.domain.AlarmWorkflow;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.domain.PresenceDomain;
import se.dravavia.tesapp.domain.VerificationMethod;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.alarm.RevokeTimerManager;
import se.dravavia.tesapp.managers.beacon.BatteryScanScheduler;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.managers.wakelock.WakeLockManager;
import se.dravavia.tesapp.callbacks.AlarmListPresenter;
import se.dravavia.tesapp.messages.AlarmDetailView;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.tesrest.actionhandler.actions.RejectAlarmAction;
import se.dravavia.tesapp.tesrest.model.actiondata.alarm.AlarmStatusSentData;
import se.dravavia.tesapp.views.dialogs.ReasonPickerDialog;
import se.dravavia.tesapp.views.personinfo.ParameterItem;

public final class AlarmListPresenterImpl implements AlarmListPresenter {
    final Navigator navigator;
    private final PresenceDomain presenceDomain;
    private final FeatureManager features;
    private final RevokeTimerManager revokeTimerManager;
    private Disposable alarmFlowDisposable;

    AlarmDetailView view;
    private Disposable alarmsDisposable;
    private Disposable presenceDisposable;
    AlarmWorkflow alarmWorkflow;
    private AlarmPlayer alarmPlayer;
    private final WakeLockManager wakeLockManager;
    private BatteryScanScheduler batteryScanScheduler;
    /**
     * mainHandler always posts to the main thread. handler is bound to the looper of the thread
     * that built the presenter and carries only the accept fallback.
     */
    Handler mainHandler;
    Handler handler;
    private LoginManager loginManager;
    private AlarmScheduler alarmScheduler;

    @Override
    public final void attachView(BaseView view) {
        this.view = (AlarmDetailView) view;
    }

    @Override
    public final void detachView2() {
        // The isLoaded filter drops the first result of an async query that has not loaded yet, so
        // the list does not flash empty. observeOn makes showAlarms run on the main thread.
        alarmsDisposable = alarmWorkflow.dataManager.getAlarms(AlarmStatus.Unhandled, AlarmStatus.Accepted)
                .asFlowable()
                .filter((Predicate<RealmResults<Alarm>>) RealmResults::isLoaded)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(alarms -> handleAlarms(alarms));

        // combineLatest emits once both queries have emitted, and again whenever either one
        // changes, pairing the latest results of each.
        presenceDisposable = Flowable.combineLatest(
                alarmWorkflow.getActiveAlarms().asFlowable(),
                presenceDomain.dataManager.getPresenceList().asFlowable(),
                Pair::new).subscribe(pair -> updateCounts(pair));
    }

    @Override
    public final void start() {
        // Once view is null, completePresence and CompleteAlarmRunnable skip their view calls,
        // because both check for null.
        timber.log.Timber.wtf("ALARM LIST DETACHED!!");
        view.hideLoading();
        view = null;
    }

    public AlarmListPresenterImpl(Navigator navigator,
                                  AlarmPlayer alarmPlayer, WakeLockManager wakeLockManager,
                                  AlarmWorkflow alarmWorkflow, PresenceDomain presenceDomain,
                                  FeatureManager features, RevokeTimerManager revokeTimerManager,
                                  BatteryScanScheduler scanScheduler, LoginManager loginManager,
                                  AlarmScheduler alarmScheduler
                                  ) {
        this.navigator = navigator;
        this.alarmPlayer = alarmPlayer;
        this.wakeLockManager = wakeLockManager;
        this.alarmWorkflow = alarmWorkflow;
        this.presenceDomain = presenceDomain;
        this.features = features;
        this.batteryScanScheduler = scanScheduler;

        mainHandler = new Handler(Looper.getMainLooper());
        this.revokeTimerManager = revokeTimerManager;
        handler = new Handler();
        this.loginManager = loginManager;
        this.alarmScheduler = alarmScheduler;
    }

    /**
     * alarmFlowDisposable is only assigned by acceptAlarm, hence the null check.
     */
    @Override
    public final void stop() {
        // Both disposables come from detachView2, which must run first. AlarmStatusConsumer also
        // calls stop, so a finished accept ends the list subscriptions as well.
        alarmsDisposable.dispose();
        presenceDisposable.dispose();
        if (alarmFlowDisposable != null) {
            alarmFlowDisposable.dispose();
        }
    }

    private void handleAlarms(RealmResults<Alarm> alarms) throws Exception {
        view.showAlarms(alarms);
    }

    /**
     * The paused presence adds one to the presence count. For example, 2 active alarms, 1 presence
     * and a paused presence give showOngoingCounts(2, 2); 0, 0 and no paused presence hide the
     * bar.
     */
    private void updateCounts(Pair<RealmResults<Alarm>, RealmResults<Presence>> pair) throws Exception {
        int alarmCount = pair.first.size();
        int presenceCount = pair.second.size() +
                (presenceDomain.getPausedPresence() != null ? 1 : 0);
        if (alarmCount > 0 || presenceCount > 0) {
            view.showOngoingCounts(alarmCount, presenceCount);
        } else {
            view.hideOngoingCounts();
        }
    }

    @Override
    public final void openOngoingList(Context context) {
        // Builds the dialog's mixed list. With presence P, paused presence Q and alarms A and B,
        // the list is ["presence" header, P, Q, "alarm" header, A, B]. Q gets no header of its
        // own.
        List<Object> list = new ArrayList<>();

        List<Presence> presences = presenceDomain.dataManager.getPresenceList();
        if (!presences.isEmpty()) {
            list.add(context.getString(R.string.presence));
            list.addAll(presences);
        }
        Presence pausedPresence = presenceDomain.getPausedPresence();
        if (pausedPresence != null) {
            list.add(pausedPresence);
        }

        List<Alarm> alarms = alarmWorkflow.getActiveAlarms();
        if (!alarms.isEmpty()) {
            list.add(context.getString(R.string.alarm));
            list.addAll(alarms);
        }
        view.showOngoingDialog(list);
    }

    @Override
    public final void showAlarm(Alarm alarm) {
        navigator.navigateToAlarm(alarm.getID(), false);
    }

    @Override
    public final void acceptAlarm(Alarm alarm, Context context) {
        // The sound stops even when there is no network.
        alarmPlayer.stopSound(alarm.getID());
        if (wakeLockManager.isNetworkConnected()) {
            // With AlarmPeek enabled, nothing is sent and the alarm simply opens.
            if (!features.isDm80FeatureEnabled(Dm80Feature.AlarmPeek)) {
                loginManager.checkAlarms();

                revokeTimerManager.cancelRevokeTimer(context, alarm.getID());

                // The steps run in order: cancel the revoke timer, mark the alarm accepted
                // locally, send it, then schedule a presence reminder if the alarm needs one.
                alarmWorkflow.acceptAlarm(alarm);

                alarmWorkflow.sendAlarm(alarm);

                if (features.isDm80FeatureEnabled(Dm80Feature.PresenceReminder) &&
                        AlarmWorkflow.requiresPresence(alarm)) {
                    alarmScheduler.scheduleReminder(alarm.getID());
                }

                // Fall back if the server has not answered within 20 seconds
                handler.removeCallbacksAndMessages(null);
                // Clearing the handler first leaves only one pending fallback: the one for the
                // most recent accept. The runnable holds weak references, so the delayed post does
                // not keep the presenter or alarm alive.
                handler.postDelayed(new CompleteAlarmRunnable(this, alarm), 20000L);

                if (alarmFlowDisposable != null) {
                    alarmFlowDisposable.dispose();
                }
                // Any earlier watch is disposed, so only the latest accepted alarm is observed.
                // Each change to that Realm object reaches AlarmStatusConsumer on the main thread.
                alarmFlowDisposable = alarm.<Alarm>asFlowable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AlarmStatusConsumer());

                view.showSendingRequest();
            } else {
                navigator.navigateToAlarm(alarm.getID(), false);
            }
        } else {
            view.showNoConnection();
        }
    }

    @Override
    public final void rejectAlarm(Alarm alarm, Context context) {
        // A reject is stored locally as Rejected and acknowledged with no verification. A
        // RejectAlarmAction is then queued for the session's department. The acknowledge time and
        // the sent-data time come from two separate Date objects.
        alarmPlayer.stopSound(alarm.getID());
        revokeTimerManager.cancelRevokeTimer(context, alarm.getID());
        Date date = new Date();
        alarmWorkflow.dataManager.saveAlarmStatus(alarm, AlarmStatus.Rejected);
        alarmWorkflow.dataManager.saveAlarmAcknowledge(alarm, date, VerificationMethod.None);
        RemoteActionSender actionSender = alarmWorkflow.actionSender;
        RejectAlarmAction action = new RejectAlarmAction();
        AlarmStatusSentData data = new AlarmStatusSentData(actionSender.session.getPersonnelId(),
                actionSender.settings.getPhoneNumber(), new Date(), actionSender.session.getDepartmentGuid());
        action.setRejectAlarmData(alarm.getID(), data, alarm.getDm80Uuid());
        actionSender.serverHandler.addAction(action, actionSender.session.getDepartment());
    }

    @Override
    public final void setAlarmActive(Alarm alarm, boolean swiped) {
        alarmPlayer.stopSound(alarm.getID());
        // The alarm's sound stops and the swiped flag is stored.
        alarmWorkflow.dataManager.setAlarmSwiped(alarm, swiped);
    }

    @Override
    public final void onTagScanned(String rfid) {
        // An unknown tag does nothing. For a known person, the branches below are checked in
        // order, and only the last one leaves sound true.
        Person person = presenceDomain.findPersonByRfid(rfid);

        if (person != null) {
            boolean sound = true;

            Presence current = presenceDomain.getCurrentPresence();
            Presence previous = presenceDomain.getPausedPresence();

            Alarm ongoing = alarmWorkflow.dataManager.findOngoingAlarmPresence(person.getAlarmCode());
            // A person with no alarm code cannot have a presence.
            if (TextUtils.isEmpty(person.getAlarmCode())) {
                view.showCantStartPresence();
                sound = false;
            } else if (ongoing != null) {
                navigator.navigateToAlarm(ongoing.getID(), false);
                view.showEndPresenceInAlarm();
                sound = false;
            } else if (previous != null && previous.getTagId().equals(rfid)) {
                if (current == null) {
                    updatePresence(previous, VerificationMethod.RFID);
                } else {
                    view.showPresenceAlreadyStarted(previous.getPresence(), current.getPresence());
                }
                sound = false;
            } else if (current != null && current.getTagId().equals(rfid)){
                updatePresence(current, VerificationMethod.RFID);
                sound = false;
            } else if (!presenceDomain.hasFreePresenceSlot()) {
                view.showCantStartMorePresence();
                sound = false;
            } else {
                if (current != null) {
                    if (previous != null || presenceDomain.dataManager.alarmWithPresenceCount() != 0L) {
                        sound = false;
                    } else {
                        presenceDomain.changePresenceState(current, 3);
                    }
                }
            }
            // An ongoing alarm that needs a presence sends the user to that alarm instead of
            // starting a presence here. The battery scan is triggered in both cases.
            if (sound) {
                Alarm alarm = alarmWorkflow.dataManager.findOngoingAlarm(person.getAlarmCode());
                if (alarm != null && AlarmWorkflow.requiresPresence(alarm)) {
                    navigator.navigateToAlarm(alarm.getID(), false);
                    view.showStartPresenceInAlarm();
                } else {
                    view.showPresenceScanned(person.getName());
                    String presenceId = presenceDomain.startPresence(person.getName(), rfid, person.getID(), person.getAlarmCode(), VerificationMethod.RFID);
                    if (features.isDm80FeatureEnabled(Dm80Feature.FinishPresenceReminder)) {
                        alarmScheduler.scheduleFinishPresenceReminder(presenceId, null);
                    }
                }
                batteryScanScheduler.triggerScan();
            }
        }
    }

    @Override
    public final void updatePresence(Presence presence, VerificationMethod verificationMethod) {
        // A reason is asked for only when the feature is on and at least one reason parameter
        // exists. The reasons are read here and again in showReasonDialog.
        if (features.isDm80FeatureEnabled(Dm80Feature.PresenceReason)
                && getReasonItems().size() > 0) {
            showReasonDialog(presence, verificationMethod.name());
        } else {
            // The method is passed as the enum constant's name, for example "RFID" or "None".
            completePresence(presence, null, verificationMethod.name());
        }
    }

    final void completePresence(Presence presence, String reason, String method) {
        presenceDomain.stopPresence(presence, reason, method);
        // This may run from the reason callback after start has cleared view.
        if (view != null) {
            view.showPresenceFinished(presence.getPresence());
        }
        Presence pausedPresence = presenceDomain.getPausedPresence();
        if (pausedPresence != null) {
            // Once the stop has gone through, the paused presence is moved to state 0.
            presenceDomain.changePresenceState(pausedPresence, 0);
        }
    }

    private void showReasonDialog(Presence presence, String method) {
        List<ParameterItem> reasonItems = getReasonItems();
        navigator.navigateToAlarmReason(reasonItems,
                new ReasonPickerDialog.ReasonCallback() {
            @Override
            public void onConfirm(String id, String item) {
                if (!TextUtils.isEmpty(id)) {
                    // An empty id leaves the presence running. A valid choice completes it on the
                    // main thread.
                    mainHandler.post(() -> completeWithReason(presence, id, method));
                }
            }

            private void completeWithReason(Presence presence, String id, String method) {
                AlarmListPresenterImpl.this.completePresence(presence, id, method);
            }

            // Cancelling leaves the presence running.
            @Override
            public void onCancel() {

            }
        });
    }

    private List<ParameterItem> getReasonItems() {
        List<ParameterItem> reasonItems = new LinkedList<>();
        for (Parameter parameter : alarmWorkflow.getAlarmReasons()) {
            reasonItems.add(new ParameterItem(parameter));
        }
        return reasonItems;
    }

    /**
     * Fallback posted 20 s after an accept. If the presenter is still alive, it shows the
     * no-answer dialog when a view is attached, then completes the alarm locally with no
     * verification.
     */
    static final class CompleteAlarmRunnable implements Runnable {
        private final WeakReference<AlarmListPresenterImpl> presenterRef;
        private final WeakReference<Alarm> alarmRef;

        CompleteAlarmRunnable(AlarmListPresenterImpl presenter, Alarm alarm) {
            presenterRef = new WeakReference<>(presenter);
            alarmRef = new WeakReference<>(alarm);
        }

        @Override
        public final void run() {
            AlarmListPresenterImpl presenter = presenterRef.get();
            Alarm alarm = alarmRef.get();
            if (presenter != null) {
                if (presenter.view != null) {
                    presenter.view.showNoServerAnswer();
                }
                if (alarm != null && presenter.alarmWorkflow != null) {
                    presenter.alarmWorkflow.completeOngoingAlarm(alarm, new Date(), VerificationMethod.None);
                }
            }
        }
    }

    /**
     * Assigned and Revoked both cancel the fallback before they stop. Completed only stops and
     * leaves the fallback pending. Any other status keeps the watch running.
     */
    final class AlarmStatusConsumer implements Consumer<Alarm> {
        @Override
        public final void accept(Alarm alarm) throws Exception {
            AlarmStatus status = alarm.getStatus();
            if (status == AlarmStatus.Assigned) {
                navigator.navigateToAlarm(alarm.getID(), false);
                handler.removeCallbacksAndMessages(null);
                view.onAlarmAssigned();
                AlarmListPresenterImpl.this.stop();
            } else if (status == AlarmStatus.Revoked) { // Alarm revoked
                handler.removeCallbacksAndMessages(null);
                view.showAlarmTakenBy(alarm.getResponsePerson());
                AlarmListPresenterImpl.this.stop();
            } else if (status == AlarmStatus.Completed) {
                AlarmListPresenterImpl.this.stop();
            }
        }
    }
}
