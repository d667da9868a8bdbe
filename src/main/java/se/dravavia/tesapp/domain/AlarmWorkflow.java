package se.dravavia.tesapp.domain;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.tesapp.actions.DtoMapper;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.data.models.AlarmState;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.tesrest.actionhandler.actions.EndAlarmAction;
import se.dravavia.tesapp.tesrest.model.actiondata.alarm.AlarmSentData;

/**
 * Moves an alarm through ACCEPT, PRESENCE, REASON, ACTION and ACKNOWLEDGE. Each step saves local
 * state and, for some steps, queues a message for the server.
 */
public final class AlarmWorkflow {

    public final RemoteActionSender actionDispatcher;
    // The same sender under the name other callers use.
    public final RemoteActionSender actionSender;
    private final FeatureManager features;
    private AccessControl accessControl;
    public DataManager dataManager;

    public AlarmWorkflow(DataManager DataManager, AccessControl accessControl,
                         RemoteActionSender actionDispatcher, FeatureManager features) {
        this.dataManager = DataManager;
        this.accessControl = accessControl;
        this.actionDispatcher = actionDispatcher;
        this.actionSender = actionDispatcher;
        this.features = features;
    }

    /**
     * Save alarm status and time of acknowledge.
     *
     * @param alarm              The alarm that has been acknowledged
     * @param completedDate      time of alarm completion
     * @param verificationMethod verification method of alarm
     */
    public void completeAlarm(Alarm alarm, Date completedDate,
                                VerificationMethod verificationMethod) {
        // The status is set to Completed before the acknowledge time and method are saved.
        dataManager.saveAlarmStatus(alarm, AlarmStatus.Completed);
        dataManager.saveAlarmAcknowledge(alarm, completedDate, verificationMethod);
    }

    public void completeOngoingAlarm(Alarm alarm, Date completedDate, VerificationMethod verificationMethod) {
        completeAlarm(alarm, completedDate, verificationMethod);
    }

    /**
     * Passes the alarm on to the action sender.
     *
     * @param alarm the alarm in question
     */
    public void sendAlarm(Alarm alarm) {
        actionDispatcher.acceptAlarm(alarm);
    }

    /**
     * Returns a list of active alarms
     */
    public RealmResults<Alarm> getActiveAlarms() {
        // Only Monitored and Assigned alarms count as active, so Completed alarms drop out of this
        // result.
        return dataManager.getAlarms(AlarmStatus.Monitored, AlarmStatus.Assigned);
    }


    /**
     * Acknowledge the alarm, stop presence registration (if presence is required) and send
     * the end of the alarm with its reason and actions
     *
     * @param alarm the alarm to acknowledge
     * @param time  the time when the acknowledge occurred
     */
    public void acknowledgeAlarm(Alarm alarm, Date time, VerificationMethod verificationMethod) {
        // A presence stop is sent only for alarms that require presence. It carries the presence
        // start time and verification already stored on the alarm.
        if (requiresPresence(alarm)) {
            actionDispatcher.stopPresence(alarm.getPerson().getID(),
                    alarm.getTimePresence(),
                    alarm.getPresenceVerification(),
                    alarm.getCode(),
                    alarm.getID(),
                    time,
                    verificationMethod.toString(),
                    alarm.getReasonId(),
                    alarm.getPersonNameOrCode()
            );

            // The local presence time uses the current clock, while the stop message carries the
            // given time.
            dataManager.saveAlarmPresenceTime(alarm, new Date(), verificationMethod);
        }

        completeAlarm(alarm, time, verificationMethod);
        dataManager.saveAlarmState(alarm, AlarmState.ACKNOWLEDGE);
        EndAlarmAction action = new EndAlarmAction();
        // A blank reason id is sent as null.
        String reasonId = TextUtils.isEmpty(alarm.getReasonId()) ? null : alarm.getReasonId();
        RealmList<Action> actions = alarm.getActions();
        // An alarm with no actions sends a null list, not an empty one.
        List actionList = actions != null ? DtoMapper.toActionDtos(actions) : null;
        // The logged-in personnel id is the sender, and the sent time is the current clock.
        action.setAlarmSentData(new AlarmSentData(actionDispatcher.session.getPersonnelId(), reasonId,
                actionList, verificationMethod.toString(), new Date()), alarm.getID(), alarm.getDm80Uuid());
        actionDispatcher.serverHandler.addAction(action, actionDispatcher.session.getDepartmentGuid());
    }

    /**
     * This only changes local state. Nothing is sent to the server here.
     */
    public void acceptAlarm(Alarm alarm) {
        dataManager.saveAlarmState(alarm, AlarmState.ACCEPT);
    }

    /**
     * Register a new presence for this alarm
     * Change state of alarm
     *
     * @param alarm the alarm to register presence for
     */
    public void registerPresence(Alarm alarm, Date time, VerificationMethod verificationMethod) {
        dataManager.saveAlarmPresenceTime(alarm, time, verificationMethod);
        actionDispatcher.startPresence(alarm.getPerson().getID(),
                time,
                verificationMethod.toString(),
                alarm.getCode(),
                alarm.getID(),
                alarm.getPersonNameOrCode()
        );

        dataManager.saveAlarmState(alarm, AlarmState.PRESENCE);
    }

    public void monitorAlarm(Alarm alarm) {
        dataManager.saveAlarmStatus(alarm, AlarmStatus.Monitored);
    }

    /**
     * Return all alarm reasons
     *
     * @return list of alarm reasons
     */
    public List<Parameter> getAlarmReasons() {
        return dataManager.getTesList("ALARM_REASON");
    }

    /**
     * Find out which state the alarm should be assigned in the beginning of the flow
     * The flow is determined from the required presence, reason and actions
     *
     * @param alarm the alarm in question
     * @return the initial state of the alarm
     */
    public AlarmState resolveInitialState(Alarm alarm) {
        // Later checks override earlier ones, so the result is the last required step. For
        // example, if presence and reason are required but action is not, the result is REASON.
        AlarmState state = AlarmState.ACCEPT;

        if (requiresPresence(alarm)) {
            state = AlarmState.PRESENCE;
        }

        if (requiresReason(alarm)) {
            state = AlarmState.REASON;
        }

        if (requiresAction(alarm)) {
            state = AlarmState.ACTION;
        }
        return state;
    }

    /**
     * Resolves the next state (will skip states where reason, presence or action
     * is assigned as not required for this alarm)
     *
     * @param alarm the alarm in question
     * @return the next state of the alarm
     */
    public AlarmState getNextState(Alarm alarm) {
        // Each branch advances only from the states listed in it. Any other case goes straight to
        // ACKNOWLEDGE, including ACTION and AWAITING when peek is off. For example, from ACCEPT
        // with no presence but a required reason, the next state is REASON.
        AlarmState state = alarm.getState();

        // AWAITING moves to ACCEPT only while the AlarmPeek feature is enabled.
        if (state == AlarmState.AWAITING && isAlarmPeekEnabled()) {
            state = AlarmState.ACCEPT;
        } else if (state == AlarmState.ACCEPT && requiresPresence(alarm)) {
            state = AlarmState.PRESENCE;
        } else if (state.isEither(AlarmState.PRESENCE, AlarmState.ACCEPT)
                && requiresReason(alarm)) {
            state = AlarmState.REASON;
        } else if (state.isEither(AlarmState.REASON, AlarmState.PRESENCE, AlarmState.ACCEPT)
                && requiresAction(alarm)) {
            state = AlarmState.ACTION;
        } else {
            state = AlarmState.ACKNOWLEDGE;
        }

        return state;
    }

    public boolean isAlarmPeekEnabled() {
        return features.isDm80FeatureEnabled(Dm80Feature.AlarmPeek);
    }

    /**
     * Check if the action state is required
     *
     * @param alarm the alarm in question
     * @return true if the user has the action registration module, the alarm requires action and
     * there are services available, false otherwise
     */
    public boolean requiresAction(Alarm alarm) {
        // All three must hold. With no services loaded, the action step is skipped even when the
        // alarm asks for it.
        return accessControl.hasModuleAccess(Module.ActionReg)
                && alarm.isRequiresAction()
                && dataManager.getServices().size() > 0;
    }

    /**
     * Check if the reason state is required
     *
     * @param alarm the alarm in question
     * @return true if the alarm requires a reason and available alarm reasons are not empty, false otherwise
     */
    public boolean requiresReason(Alarm alarm) {
        // If the ALARM_REASON list is empty, the reason step is skipped even when the alarm asks
        // for one.
        return alarm.isRequiresReason() && getAlarmReasons().size() > 0;
    }

    /**
     * Check if the presence state is required
     *
     * @param alarm the alarm in question
     * @return true if the alarm requires presence, false otherwise
     */
    public static boolean requiresPresence(Alarm alarm) {
        // Unlike the reason and action checks, this consults no module or list, only the alarm
        // flag.
        return (alarm.isRequiresPresence());
    }

    public Observable<ResponseBody> sendAlarmData(Alarm alarm, String dm80guid, String status) {
        return actionDispatcher.sendAlarmData(alarm, dm80guid, status);
    }
}
