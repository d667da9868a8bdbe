/*
 * Drives the screen for one alarm, from first display to acknowledgment. setAlarmId loads the
 * alarm into the alarm field, fills the view and picks which steps to show. Each user action
 * (accept, reason, services, presence or RFID tag, acknowledge) saves data through AlarmWorkflow
 * and then calls showNextStep, which either closes the screen at ACKNOWLEDGE or shows the
 * workflow's next state. setAlarmId must run first, because almost every method reads alarm.
 * detachView2 registers a Realm listener and, with AlarmPeek, an alarm stream that stop() removes,
 * while a call-state listener set up in the constructor reports ended callback calls to the
 * server.
 */
package se.dravavia.tesapp.fragments.alarm;

import android.app.ProgressDialog;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.AlarmScheduler;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.actions.callbacks.ColleagueCallback;
import se.dravavia.tesapp.messages.ScheduleView;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.util.MainHandler;
import se.dravavia.tesapp.util.Preconditions2;
import se.dravavia.tesapp.util.RfidUtils;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.data.models.AlarmForward;
import se.dravavia.tesapp.data.models.AlarmState;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.Presence;
import se.dravavia.tesapp.data.models.Service;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.AlarmWorkflow;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.domain.PresenceDomain;
import se.dravavia.tesapp.domain.ServiceListBuilder;
import se.dravavia.tesapp.domain.VerificationMethod;
import se.dravavia.tesapp.fragments.base.BaseCameraPresenter;
import se.dravavia.tesapp.managers.alarm.AlarmHandler;
import se.dravavia.tesapp.managers.beacon.BatteryScanScheduler;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.tesrest.actionhandler.actions.CallEndedAction;
import se.dravavia.tesapp.tesrest.model.actiondata.alarm.AlarmStatusSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitStatusType;
import se.dravavia.tesapp.tesrest.model.generaldata.AssistanceAlarmWithBeaconDto;
import se.dravavia.tesapp.tesrest.model.generaldata.PatientScheduleDto;
import se.dravavia.tesapp.tesrest.model.generaldata.beacon.AssitanceType;
import se.dravavia.tesapp.views.dialogs.ReasonPickerDialog;
import se.dravavia.tesapp.views.personinfo.ParameterItem;
import se.dravavia.tesapp.views.personinfo.ServiceGroup;

import timber.log.Timber;

/**
 * Handles the flow associated with a given alarm.
 */
public final class AlarmPresenter extends BaseCameraPresenter<ScheduleView> implements se.dravavia.tesapp.mvp.presenters.AlarmPresenter {

    /**
     * Besides its own methods, its dataManager and actionSender fields are used directly for
     * saving alarm data and sending server actions.
     */
    AlarmWorkflow alarmUseCase;
    MainHandler mainThreadPoster;
    private final FeatureManager featureFlags;

    /**
     * Created in detachView2 and removed in stop(), so stop() needs detachView2 to have run first
     * or alarmResults is still null.
     */
    private RealmResults<AlarmForward> alarmResults;
    private RealmChangeListener<RealmResults<AlarmForward>> alarmRealmListener;

    /**
     * Holds the pending TimeoutRunnable; every cancel uses removeCallbacksAndMessages(null), which
     * drops everything posted to this handler, not only one timeout.
     */
    Handler handler;
    /**
     * Stored so stop() can dispose it; the schedule request is kept in skLogSubscription, which
     * start() disposes instead.
     */
    private Disposable skScheduleSubscription;
    private Disposable alarmSubscription;
    private Disposable skLogSubscription;
    private Disposable assistanceSubscription;
    private Disposable forwardSubscription;
    private TelephonyManager telephonyManager;
    private CallStateListener callStateListener;

    /**
     * Set by setAlarmId; later calls read this same instance, whose state and status are updated
     * through the data manager.
     */
    Alarm alarm;

    private Disposable skRevokeSubscription;
    private ServiceListBuilder listBuilder;
    SessionUserPrefs loginManager;
    /**
     * Set by the call listener on RINGING or OFFHOOK and cleared on IDLE; together with
     * callAlarmId it decides whether a call-ended action is sent.
     */
    boolean callInProgress;
    /**
     * Set once a non-IPACS voice alarm starts waiting for an incoming call, so a RINGING event
     * dismisses the waiting UI.
     */
    boolean voiceAlarmPending;
    /**
     * Only set when an IPACS voice alarm with a callback number is dialled, and reset to null
     * after the call-ended action is queued.
     */
    String callAlarmId;

    /**
     * Created while waiting for a voice-alarm call; dismissed on RINGING or by TimeoutRunnable.
     */
    ProgressDialog callProgressDialog;
    private ServerDataLoader actionHandler;

    private AccessControl accessControl;
    private PresenceDomain presenceUseCase;
    private LoginManager sessionManager;
    private BatteryScanScheduler alarmNotifier;
    private AlarmHandler forwardManager;
    private AlarmScheduler reminderManager;

    public AlarmPresenter(Navigator navigator, AccessControl accessControl, TelephonyManager telephonyManager, AlarmWorkflow alarmWorkflow, MainHandler mainThreadPoster, ServiceListBuilder serviceListBuilder, DataManager dataManager, FeatureManager featureFlags, BatteryScanScheduler alarmNotifier, PresenceDomain presenceUseCase, LoginManager loginManager, SessionUserPrefs sessionUserPrefs, ServerDataLoader actionHandler, AlarmHandler forwardManager, AlarmScheduler reminderManager) {
        super(navigator, dataManager, actionHandler, accessControl);
        this.accessControl = accessControl;
        alarmUseCase = alarmWorkflow;
        this.mainThreadPoster = mainThreadPoster;
        listBuilder = serviceListBuilder;
        this.featureFlags = featureFlags;
        this.alarmNotifier = alarmNotifier;
        // The no-argument Handler binds to the Looper of the constructing thread, so the presenter
        // must be built on a thread that has one, normally the main thread.
        handler = new Handler();

        this.presenceUseCase = presenceUseCase;

        // Call state is watched until start() detaches this presenter; the listener writes
        // callInProgress and callAlarmId from call events, not from user actions.
        this.telephonyManager = telephonyManager;
        callStateListener = new CallStateListener();
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        this.loginManager = sessionUserPrefs;
        this.actionHandler = actionHandler;
        this.forwardManager = forwardManager;
        this.reminderManager = reminderManager;
        this.sessionManager = loginManager;
    }

    @Override
    public void setAlarmId(String id) {
        alarm = alarmUseCase.dataManager.getAlarm(id);

        if (!featureFlags.isDm80FeatureEnabled(Dm80Feature.AlarmPeek) && alarm.getStatus() == AlarmStatus.Assigned) {
            handleVoiceAlarm();
        }

        // ShowSSN picks which identifier appears beside the name: the SSN when enabled, otherwise
        // the alarm code.
        if (featureFlags.isDm80FeatureEnabled(Dm80Feature.ShowSSN)) {
            view.showNameAndId(alarm.getPersonNameOrCode(), alarm.getSSN());
        } else {
            view.showNameAndId(alarm.getPersonNameOrCode(), alarm.getCode());
        }
        // A single space clears any earlier address; it is replaced only when the person has a
        // non-empty address.
        view.showAddress(" ");
        Person alarmPerson = alarm.getPerson();
        if(alarmPerson != null)
        {
            setPerson(alarmPerson);
            if (canViewCameras && alarmPerson.isHasCamera()) {
                view.showCameraIcon();
            }
            if(!TextUtils.isEmpty(alarmPerson.getAddress())) {
                view.showAddress(alarmPerson.getAddress());
            }
            view.enablePersonInfo();
        } else {
            view.disablePersonInfo();
        }
        // An empty or null type description falls back to the generic medical alarm label.
        if(TextUtils.isEmpty(alarm.getTypeDescription())) {
            view.showMedicalAlarmType();
        } else {
            view.showAlarmType(alarm.getTypeDescription());
        }

        // Each step is tested on its own, so an alarm can show several of accept, presence, reason
        // and action at once.
        if(featureFlags.isDm80FeatureEnabled(Dm80Feature.AlarmPeek) && alarmUseCase.isAlarmPeekEnabled()) {
            view.showAcceptStep();
        }

        if(AlarmWorkflow.requiresPresence(alarm)) {
            view.showPresenceStep();
        }

        if(alarmUseCase.requiresReason(alarm)) {
            view.showReasonStep();
        }

        if(alarmUseCase.requiresAction(alarm)) {
            view.showActionStep();
        }
        // Fetches the person's schedule from one hour ago to 24 hours ahead; at 10:00 that is
        // 09:00 today to 10:00 tomorrow. Results arrive on the main thread, and only planned
        // visits are shown.
        if (alarm.getPerson() != null) {
            Date now = new Date();
            Date past  = DateHelper.addHours(now, -1);
            Date future = DateHelper.addHours(now, 24);
            skLogSubscription = actionHandler.getPatientSchedule(alarm.getPerson().getID(), past, future)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(patientScheduleDtos -> filterPlannedVisits(patientScheduleDtos), error -> logScheduleError(error));
        }

        // Runs after all step views are set up, so the current state is shown on top of them.
        showNextStep();
    }

    /**
     * When the alarm is forwarded the method returns without changing visibility, so the buttons
     * keep their earlier state. Presence time counts as a response and hides both send-back and
     * forward; e.g. AlarmSendBack on, AlarmForward off and no presence shows send-back, hides
     * forward and shows the float list button.
     */
    private void updateActionButtons(boolean hasForwarded) {
        if (hasForwarded) {
            return;
        }

        boolean hasRespondedToAlarm = alarm.getTimePresence() != null;
        boolean showCallButton = featureFlags.isDm80FeatureEnabled(Dm80Feature.AlarmSendBack) && !hasRespondedToAlarm;
        view.setSendBackButtonVisible(showCallButton);

        boolean showForwardButton = featureFlags.isDm80FeatureEnabled(Dm80Feature.AlarmForward) && !hasRespondedToAlarm;
        view.setForwardButtonVisible(showForwardButton);

        boolean showAcceptButton = showCallButton || showForwardButton;
        // With AlarmPeek, an alarm still Unhandled hides the float list button even when send-back
        // or forward is visible.
        if (featureFlags.isDm80FeatureEnabled(Dm80Feature.AlarmPeek) &&
                alarm.getStatus() == AlarmStatus.Unhandled) {
            showAcceptButton = false;
        }
        view.setFloatListButtonVisible(showAcceptButton);
    }

    /**
     * Starts monitoring, then splits voice alarms: an IPACS alarm dials its callback number and
     * records callAlarmId so the call listener can report the call's end; any other voice alarm
     * waits for an incoming call with an 80 second (80000 ms) timeout.
     */
    private void handleVoiceAlarm() {
        alarmUseCase.monitorAlarm(alarm);
        if(alarm.isIPACS() && alarm.isVoiceAlarm()) {
            if(!TextUtils.isEmpty(alarm.getCallbackNumber())) {
                callAlarmId = alarm.getID();
                lockManager.callNumber(alarm.getCallbackNumber());
            }
        } else if(alarm.isVoiceAlarm()) {
            // Clears any earlier timeout first, so only this 80 second one stays pending.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new TimeoutRunnable(AlarmPresenter.this),
                    80000);
            voiceAlarmPending = true;
            callProgressDialog = view.createProgressDialog();
        }
    }

    /**
     * The result arrives asynchronously, so it is dropped if the view is already gone; only visits
     * with status Planned are kept, and an empty schedule shows an empty list.
     */
    private void filterPlannedVisits(List<PatientScheduleDto> patientSchedule) throws Exception {
        if (view == null) return;

        List<PatientScheduleDto> plannedVisits = new ArrayList<>();

        for(PatientScheduleDto schedule : patientSchedule) {
            if(VisitStatusType.Planned.equals(schedule.getStatus())) {
                plannedVisits.add(schedule);
            }
        }
        view.showPatientSchedule(plannedVisits);
    }

    private static void logScheduleError(Throwable error) throws Exception {
        Timber.e("Failed to get schedule", error);
    }

    /**
     * At ACKNOWLEDGE the alarm is done: the screen closes and a paused presence, if any, is
     * switched to state 0; any other state asks the workflow for the next state to show.
     */
    void showNextStep() {
        if(alarm.getState() == AlarmState.ACKNOWLEDGE) {
            view.closeScreen();

            // If there is a paused presence we resume it
            Presence pausedPresence = presenceUseCase.getPausedPresence();
            if(pausedPresence != null) {
                presenceUseCase.changePresenceState(pausedPresence, 0);
            }
        } else if(view != null) {
            AlarmState nextState = alarmUseCase.getNextState(alarm);
            view.showAlarmState(nextState);
        }
    }

    @Override
    public void action() {
        // The chosen services come back through confirmServices.
        List<ServiceGroup> items = listBuilder.buildServiceGroups(null, null);
        view.showServiceSelection(items);
    }

    @Override
    public void acknowledge() {
        // With RFID signing enabled, a person missing either of the two tag values gets the RFID
        // acknowledgment view; otherwise the alarm completes with no verification.
        if(loginManager.isSignAlarmRfid() &&
                (TextUtils.isEmpty(person.getRFID()) || TextUtils.isEmpty(person.getRFIDSecond()))) {
            view.showAcknowledgeWithRfid();
        } else {
            completeAlarm(VerificationMethod.None, null);
        }
    }

    /**
     * Acknowledges with the current time and method first. When presence isn't required, a tag was
     * given and RFID signing is on, the tag starts a presence instead of the finished message.
     */
    private void completeAlarm(VerificationMethod method, String rfid) {
        alarmUseCase.acknowledgeAlarm(alarm, new Date(), method);
        if(alarm != null) {
            if(!alarm.isRequiresPresence() && rfid != null &&
                    loginManager.isSignAlarmRfid()) {
                handleRfidPresence(rfid);
            } else if(view != null ) {
                view.showAlarmFinished();

                showNextStep();
            }
        }
    }

    /**
     * Nothing happens if no person owns the tag; a found person with neither tag value set only
     * closes the screen, without starting a presence.
     */
    private void handleRfidPresence(String rfid) {
        Person person = presenceUseCase.findPersonByRfid(rfid);
        if (person != null) {
            view.closeScreen();

            if (!TextUtils.isEmpty(person.getRFID()) || !TextUtils.isEmpty(person.getRFIDSecond())){
                view.showPresenceScanned(person.getName());
                presenceUseCase.startPresence(person.getName(), rfid, person.getID(),
                        person.getAlarmCode(), VerificationMethod.RFID);
            }
        }
    }

    @Override
    public void reason() {
        List<ParameterItem> items = new LinkedList<>();
        for(Parameter parameter : alarmUseCase.getAlarmReasons()) {
            items.add(new ParameterItem(parameter));
        }

        lockManager.navigateToAlarmReason(items, new ReasonPickerDialog.ReasonCallback() {
            @Override
            public void onConfirm(String id, String text) {
                // An empty id means nothing was picked, so the user is told to choose and the
                // alarm stays at its current step.
                if(!TextUtils.isEmpty(id)) {
                    alarmUseCase.dataManager.saveAlarmReason(alarm, Preconditions2.checkNotNull(id, "reason id"));
                    alarmUseCase.dataManager.saveAlarmReasonName(alarm, text);
                    // State is saved after reason and name, because showNextStep reads it to
                    // choose the next step.
                    alarmUseCase.dataManager.saveAlarmState(alarm, AlarmState.REASON);
                    showNextStep();
                } else {
                    view.showMustChooseReason();
                }
            }

            @Override
            public void onCancel() {
                // Do nothing
            }
        });
    }

    @Override
    public void startPresence() {
        // Same path as a tag scan, but without verification and without a tag.
        checkAlarmStateAndComplete(VerificationMethod.None, null);
    }

    @Override
    public void accept() {
        // A Revoked alarm only shows who took it. Otherwise the request is sent, an optional
        // presence reminder is scheduled, and a 20 second (20000 ms) timeout is posted that
        // onAlarmUpdated cancels once the status becomes Assigned or Revoked.
        if(alarm.getStatus() == AlarmStatus.Revoked) {
            view.showAlarmTakenBy(alarm.getResponsePerson());
        } else {
            sessionManager.checkAlarms();
            view.cancelRevokeTimer(alarm.getID());
            view.showSendingRequest();
            alarmUseCase.sendAlarm(alarm);

            if (featureFlags.isDm80FeatureEnabled(Dm80Feature.PresenceReminder)
                    && AlarmWorkflow.requiresPresence(alarm)) {
                reminderManager.scheduleReminder(alarm.getID());
            }

            handler.postDelayed(new TimeoutRunnable(this), 20000);
        }
    }

    /**
     * Reads the saved state. A presence-required alarm in ACCEPT finishes its presence; an alarm
     * still in the workflow's initial state is completed; in any other state the call does
     * nothing.
     */
    private void checkAlarmStateAndComplete(VerificationMethod method, String rfid) {
        AlarmState nextState = alarm.getState();
        if (AlarmWorkflow.requiresPresence(alarm) && nextState == AlarmState.ACCEPT) {
            finishPresence(method);
        } else if(nextState == alarmUseCase.resolveInitialState(alarm)) {
            completeAlarm(method, rfid);
        }
    }

    /**
     * Moves the current presence, if any, to state 3, registers presence on the alarm with the
     * current time and method, then shows the next step before the presence message and a button
     * refresh.
     */
    private void finishPresence(VerificationMethod method) {
        Presence currentPresence = presenceUseCase.getCurrentPresence();
        if (currentPresence != null) {
            presenceUseCase.changePresenceState(currentPresence, 3);
        }

        alarmUseCase.registerPresence(alarm, new Date(), method);

        if (featureFlags.isDm80FeatureEnabled(Dm80Feature.FinishPresenceReminder)) {
            reminderManager.scheduleFinishPresenceReminder(null, alarm.getID());
        }

        showNextStep();

        if(view != null) {
            view.showPresenceStarted();
            // Passed false so the refresh runs fully, reading the updated presence time to decide
            // send-back and forward visibility.
            updateActionButtons(false);
        }
    }

    @Override
    public void onTagScanned(String rfid) {
        if(alarm.getTimePresence() != null ||
                presenceUseCase.hasFreePresenceSlot()) {
            if(RfidUtils.matchesRfid(alarm.getPerson(), rfid)) {
                checkAlarmStateAndComplete(VerificationMethod.RFID, rfid);
                alarmNotifier.triggerScan();
            } else if(view != null) {
                view.showWrongTag();
            }
        } else if(view != null) {
            view.showCantStartMorePresence();
        }
    }

    @Override
    public void confirmServices(List<Service> services) {
        List<Action> actions = new ArrayList<>(services.size());
        for (Service service : services) {
            actions.add(new Action(service));
        }
        // Actions are saved before the ACTION state so showNextStep sees both.
        alarmUseCase.dataManager.saveAlarmActions(alarm, actions);
        alarmUseCase.dataManager.saveAlarmState(alarm, AlarmState.ACTION);
        showNextStep();
    }

    @Override
    public void requestAssistance() {
        assistanceSubscription = alarmUseCase.actionSender.sendAssistanceAlarm(
                new AssistanceAlarmWithBeaconDto(alarm.getCode(), AssitanceType.ALARM_ASSISTANCE.ordinal()),
                alarm.getPersonNameOrCode())
                .doOnComplete(AlarmPresenter::logAssistanceReceived)
                .doOnNext(this::onAssistanceSent)
                .doOnError(this::onAssistanceError)
                .subscribe();
    }

    private static void logAssistanceReceived() throws Exception {
        Timber.i("Assistance alarm was received by the server");
    }

    private void onAssistanceSent(ResponseBody body) throws Exception {
        view.showConfirmation(R.string.assistance_request_sent);
    }

    private void onAssistanceError(Throwable error) throws Exception {
        if (view == null) return;

        view.showAssistanceRequestFailed();
        Timber.d(error, "Failed assistance alarm: ");
    }

    @Override
    public void sendBack() {
        skRevokeSubscription = alarmUseCase.sendAlarmData(this.alarm, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> onSendBackSuccess(body), error -> onCameraListError(error));
    }

    /**
     * The Revoked status is saved before the revoke timer is cancelled and the screen closes.
     */
    private void onSendBackSuccess(ResponseBody body) throws Exception {
        if (view == null) return;
        dataManager.saveAlarmStatus(alarm, AlarmStatus.Revoked);

        view.cancelRevokeTimer(alarm.getID());
        view.closeScreen();
        view.showConfirmation(R.string.send_back_alarm);
    }

    private static void onCameraListError(Throwable error) throws Exception {
        Timber.d(error, "Failed send back alarm: ");
    }

    @Override
    public void forward() {
        skScheduleSubscription = actionHandler.fetchColleagues(new ColleagueCallback() {
            @Override
            public void onNoData() {
            }

            @Override
            public void onSuccess() {
                dataManager.runOnDataManagerThread(() -> showColleagues());
            }

            private void showColleagues() {
                List<ColleagueInfo> colleagues = dataManager.getColleaguesInfoList(loginManager.getPersonnelId());
                view.showColleagues(colleagues);
            }

            @Override
            public void onFailure() {
                view.showColleaguesNotAvailable();
            }
        });
    }

    @Override
    public void forwardTo(ColleagueInfo colleagueInfo) {
        forwardManager.scheduleRevoke(alarm);
        forwardSubscription = alarmUseCase.sendAlarmData(this.alarm, colleagueInfo.getPersonnelCode(), colleagueInfo.getName())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> storeAlarmForward(colleagueInfo, body),
                        error -> onStreamError(error));
    }

    private void storeAlarmForward(ColleagueInfo colleagueInfo, ResponseBody body) throws Exception {
        dataManager.storeAlarmForward(new AlarmForward(alarm.getID(), colleagueInfo.getPersonnelCode()));
    }

    private void onStreamError(Throwable error) throws Exception {
        if (view != null) {
            view.showCallNotReceived();
        }
    }

    @Override
    public void stop() {
        super.stop();

        alarmResults.removeChangeListener(alarmRealmListener);
        if (forwardSubscription != null) {
            forwardSubscription.dispose();
        }
        if (assistanceSubscription != null) {
            assistanceSubscription.dispose();
        }
        if (skRevokeSubscription != null) {
            skRevokeSubscription.dispose();
        }
        if (skScheduleSubscription != null) {
            skScheduleSubscription.dispose();
        }
        if (alarmSubscription != null) {
            alarmSubscription.dispose();
        }
    }

    @Override
    public void detachView2() {
        updateForwardState();

        alarmResults = dataManager.getAlarmIdRealmQuery(alarm.getID()).findAll();
        alarmRealmListener = (updatedAlarm) -> onAlarmRealmChanged(updatedAlarm);
        alarmResults.addChangeListener(alarmRealmListener);

        if(featureFlags.isDm80FeatureEnabled(Dm80Feature.AlarmPeek)) {
            alarmSubscription = alarm.<Alarm>asFlowable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(updatedAlarm -> onAlarmUpdated(updatedAlarm), error -> showHttpError(error));
        }
    }

    private void onAlarmRealmChanged(RealmResults realmResults) {
        updateForwardState();
    }

    /**
     * Assigned cancels the timeout, starts voice handling, accepts the alarm and refreshes the
     * screen; Revoked only cancels the timeout and hides loading. Each of the three statuses ends
     * the subscription, so later changes are ignored; any other status keeps listening.
     */
    private void onAlarmUpdated(Alarm updatedAlarm) throws Exception {
        if (view == null) return;

        AlarmStatus status = updatedAlarm.getStatus();
        if(status == AlarmStatus.Assigned) {
            handler.removeCallbacksAndMessages(null);
            handleVoiceAlarm();
            alarmUseCase.acceptAlarm(alarm);
            showNextStep();
            updateActionButtons(false);
            view.hideLoading();
            alarmSubscription.dispose();
        } else if (status == AlarmStatus.Revoked){
            handler.removeCallbacksAndMessages(null);
            view.hideLoading();
            alarmSubscription.dispose();
        } else if (status == AlarmStatus.Completed) {
            alarmSubscription.dispose();
        }
    }

    private static void showHttpError(Throwable error) throws Exception {
        Timber.e("Failed to get alarm", error);
    }

    @Override
    public void start() {
        if(skLogSubscription != null) {
            skLogSubscription.dispose();
        }
        view.hideLoading();
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);

        super.start();
    }

    /**
     * A Revoked alarm closes the screen; otherwise a stored forward record marks the alarm as
     * forwarded and keeps the action buttons unchanged.
     */
    private void updateForwardState() {
        if(alarm.getStatus() == AlarmStatus.Revoked) {
            view.closeScreen();
        } else {
            AlarmForward forward = dataManager.getForwardedAlarm(alarm.getID());
            view.setForwarding(forward != null);

            updateActionButtons(forward != null);
        }
    }

    @Override
    public boolean isAlarmActive() {
        return true;
    }

    /**
     * Translates call-state events into the presenter's call fields. For example, an IPACS
     * callback goes OFFHOOK (callInProgress true, timeout cancelled), then IDLE with callAlarmId
     * set, so the call-ended action is posted to the main thread.
     */
    final class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if(TelephonyManager.CALL_STATE_RINGING == state) {
                callInProgress = true;
                // Only a voice alarm waiting for an incoming call drops its loading UI on ringing,
                // and only while a view is attached.
                if(voiceAlarmPending) {
                    if(view != null) {
                        view.hideLoading();
                        if(callProgressDialog != null) {
                            callProgressDialog.dismiss();
                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                }
            }
            if(TelephonyManager.CALL_STATE_OFFHOOK == state) {
                callInProgress = true;
                handler.removeCallbacksAndMessages(null);
            }

            if (state == TelephonyManager.CALL_STATE_IDLE) {
                if(!TextUtils.isEmpty(callAlarmId) && callInProgress) {
                    mainThreadPoster.post(() -> sendCallEndedAction());
                }
                callInProgress = false;
            }
        }

        /**
         * Builds the call-ended data from the session's personnel id, the phone number, the
         * current time and the department guid, and queues it for the session's department.
         * Clearing callAlarmId afterwards stops a later IDLE event from sending it again.
         */
        private void sendCallEndedAction() {
            RemoteActionSender sender = alarmUseCase.actionSender;
            Alarm callAlarm = alarmUseCase.dataManager.getAlarm(callAlarmId);
            CallEndedAction action = new CallEndedAction();
            AlarmStatusSentData data = new AlarmStatusSentData(sender.session.getPersonnelId(),
                    sender.settings.getPhoneNumber(), new Date(), sender.session.getDepartmentGuid());
            action.setCallEndedData(callAlarm.getID(), data);
            sender.serverHandler.addAction(action, sender.session.getDepartment());
            callAlarmId = null;
        }
    }

    /**
     * Holds the presenter weakly, so a queued timeout does not keep it reachable; if it was
     * collected or its view is detached, run does nothing.
     */
    static final class TimeoutRunnable implements Runnable {
        private final WeakReference<AlarmPresenter> presenterRef;

        protected TimeoutRunnable(AlarmPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void run() {
            AlarmPresenter presenter = presenterRef.get();
            if (presenter != null && presenter.view != null) {
                presenter.view.hideLoading();
                presenter.view.showCallNotReceived();
                if(presenter.callProgressDialog != null) {
                    presenter.callProgressDialog.dismiss();
                }

            }
        }
    }
}
