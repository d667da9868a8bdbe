/*
 * Dispatches Firebase push messages by their "message" value to alarm, chat, feature, logging,
 * ping, dialog and session handling. Each push first injects the service's fields and reports any
 * networkType to ServerHandler. The logout, alarm, chat, revoke, rejected-forward and ping
 * branches require a logged-in session. Data work such as alarm revokes, rejected forwards, chat
 * sync and feature persistence is posted to the data manager's thread. Replies to the server go
 * through a GcmSender that is created on first use.
 */
package se.dravavia.tesapp.background.services;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

import timber.log.Timber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.FileLogTree;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.activities.DialogActivity;
import se.dravavia.tesapp.activities.errors.LogoutAssistant;
import se.dravavia.tesapp.background.sending.GcmSender;
import se.dravavia.tesapp.background.sending.LogUploadTask;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.data.models.AlarmRevoke;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.ForegroundActivityTracker;
import se.dravavia.tesapp.managers.alarm.RevokeTimerManager;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.wakelock.WakeLockManager;
import se.dravavia.tesapp.tesrest.MultipleUsersLoggedInException;
import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.model.actiondata.connection.CheckConnectionReceivedData;
import se.dravavia.tesapp.views.dialogs2.Toaster;

public class AppGcmListenerService extends FirebaseMessagingService {

    @Inject public DataManager dataManager;
    @Inject public ServerDataLoader serverDataLoader;
    @Inject public Toaster userMessagePresenter;
    @Inject public RevokeTimerManager alarmForwardManager;
    @Inject public AlarmPlayer alarmNotifier;
    @Inject public ServerHandler serverHandler;
    @Inject public SessionUserPrefs loginSession;
    @Inject public LoginManager loginManager;
    @Inject public AccessControl moduleRegistry;
    @Inject public WakeLockManager wakeLockManager;
    @Inject public FeatureManager featureManager;
    @Inject public ApplicationSettings applicationSettings;
    /**
     * Created on first use by sendBundle or the Disable_Log branch, then reused for later sends
     * within this instance.
     */
    private GcmSender backgroundMessageSender;
    private static FileLogTree remoteLogTree; // Enable_Log and Disable_Log come to different instances
    /**
     * Holds this instance's most recent ping request, so a new Send_Ping disposes the earlier one
     * before starting another.
     */
    private Disposable pingSubscription;


    @Override
    public final void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();

        // Must run before any injected field below is touched.
        TESApp.getComponentApi().inject(this);

        String strMessage = data.get("message");

        String networkType = data.get("networkType");

        // Reported for every push that carries a network type, before and regardless of the
        // message branch.
        if(!TextUtils.isEmpty(networkType)) {
            serverHandler.pushReceived(ServerHandler.getNetworkTransport(networkType));
        }

        Timber.d("Message is %s", strMessage);

        String actionId = data.get("actionId");
        // A push without message text does nothing beyond the network report.
        if(!TextUtils.isEmpty(strMessage)) {
            if (strMessage.equals("GcmValid")) {
                // Echoes GcmValid with the action id back through GcmSender; without an action id,
                // no reply is sent.
                if (actionId != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "GcmValid");
                    bundle.putString("ActionId", actionId);
                    sendBundle(bundle);
                }
            } else if(strMessage.equals("MultipleUsersLoggedIn")) {
                // Only with an active session, the extraData becomes a
                // MultipleUsersLoggedInException, from which LogoutAssistant builds the
                // session-error intent that the login manager's activity tracker then starts.
                if (loginSession.hasSession()) {
                    wakeLockManager.acquireWakeLock();
                    LoginManager manager = loginManager;
                    MultipleUsersLoggedInException exception =
                            new MultipleUsersLoggedInException(data.get("extraData"));
                    Timber.w("ThrowOut \ud83e\udd2e Due to %s", exception.toString());
                    ForegroundActivityTracker activityTracker = manager.activityTracker;
                    Intent intent = LogoutAssistant.createSessionErrorIntent(manager.context, exception);
                    intent.putExtra("local_logout", true);
                    activityTracker.startActivity(intent);
                }
            } else if (strMessage.equals("Alarms")) {

                // Alarms are fetched only when the session also has access to the Alarm module;
                // dm80uuid is null if the push lacks that key.
                if (loginSession.hasSession() && moduleRegistry.hasModuleAccess(Module.Alarm)) {
                    wakeLockManager.acquireWakeLock();
                    serverDataLoader.fetchAlarms(data.get("dm80uuid"));
                }
            }
            else if (strMessage.equals("ChatMassage")) {

                // Chat sync needs the Chatting feature enabled and runs on the data manager thread
                // for the sender given in extraData.
                if (loginSession.hasSession() && featureManager.isDm80FeatureEnabled(Dm80Feature.Chatting)) {
                    wakeLockManager.acquireWakeLock();
                    String senderId = data.get("extraData");
                    dataManager.runOnDataManagerThread(() -> syncChatMessages(senderId));
                }
            } else if (strMessage.equals("RevokeAlarm")) {
                if (loginSession.hasSession()) {
                    wakeLockManager.acquireWakeLock();

                    String alarmNumber = data.get("extraData");
                    String revokeJson = data.get("extraDataJson");

                    final AlarmRevoke revokedObject;
                    // A JSON payload supplies both the alarm id and the taker; without it, only
                    // the alarm id from extraData is known and takenBy is null.
                    if(revokeJson != null) {
                        revokedObject = (new Gson()).fromJson(revokeJson, AlarmRevoke.class);
                    } else {
                        revokedObject = new AlarmRevoke(alarmNumber, null);
                    }

                    dataManager.runOnDataManagerThread(() -> handleAlarmRevoke(revokedObject));
                }
            } else if (strMessage.equals("RejectedForwardedAlarm")) {
                if (loginSession.hasSession()) {
                    wakeLockManager.acquireWakeLock();
                    String alarmNumber = data.get("extraData");
                    dataManager.runOnDataManagerThread(() -> notifyRejectedForward(alarmNumber));
                }
            } else if (strMessage.equals("KeepAliveRequest")) {
                // Runs without a session check and takes only a partial wake lock before starting
                // KeepAliveService with the send_keep_alive action.
                wakeLockManager.acquirePartialWakeLock();
                Intent keepAliveService = new Intent(this, KeepAliveService.class);
                keepAliveService.setAction("send_keep_alive");
                this.startService(keepAliveService);
            } else if (strMessage.equals("Feature")) {

                // The in-memory feature flags are already updated when listeners receive this
                // broadcast, while the persisted copies are written later on the data manager
                // thread.
                updateFeatures(data);
                Intent intent = new Intent();
                intent.setAction("com.dravavia.tesapp.update.features");
                sendBroadcast(intent);
            } else if (strMessage.equals("Enable_Log")) {
                // Once planted, every later Timber call also reaches the FileLogTree until a
                // Disable_Log uproots it.
                this.remoteLogTree = new FileLogTree();
                Timber.plant(this.remoteLogTree);
            } else if (strMessage.equals("Disable_Log")) {
                // Uprooting happens only if a tree is held; the log upload below runs either way.
                if (this.remoteLogTree != null) {
                    Timber.uproot(this.remoteLogTree);
                    this.remoteLogTree = null;
                }

                if (this.backgroundMessageSender == null) {
                    this.backgroundMessageSender = new GcmSender();
                }

                // Each Disable_Log replaces the sender's task with a new LogUploadTask built from
                // the push data and the settings, then starts it with three null arguments.
                this.backgroundMessageSender.task = new LogUploadTask(backgroundMessageSender, data, applicationSettings);

                this.backgroundMessageSender.task.execute(new Void[]{null, null, null});
            } else if (strMessage.equals("FeatureRequest")) {
                Bundle bundle = new Bundle();
                ArrayList<String> featureNames = featureManager.getFeatureNames();
                // An empty feature list sends no reply at all.
                if (featureNames.size() > 0) {
                    bundle.putStringArrayList("EnabledFeatures", featureNames);
                    sendBundle(bundle);
                }
            } else if(strMessage.equals("ShowDialog")) {

                final String text = data.get("text");
                final String title = data.get("title");

                // NEW_TASK is required to start an activity from a service context, and CLEAR_TOP
                // removes activities above an existing DialogActivity in its task. The title is
                // stored under the key tilte exactly as written, so readers must use that key.
                Intent dialog = new Intent(this, DialogActivity.class);
                dialog.setAction("com.dravavia.show.message_to_user");
                dialog.putExtra("tilte", title);
                dialog.putExtra("message", text);
                dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(dialog);

            } else if(strMessage.equals("Send_Ping")) {
                Timber.d("Send Ping");
                // Requires a session. A present dm80uuid is pinged with pingFromPushDm80;
                // otherwise pingV2AllDm80s is used. Results are observed on the main thread and
                // passed to the handlers below.
                if(loginSession.hasSession()) {
                    wakeLockManager.acquirePartialWakeLock();
                    String dm80uuid = data.get("dm80uuid");
                    if(pingSubscription != null) {
                        pingSubscription.dispose();
                    }
                    if(dm80uuid != null){
                        pingSubscription = serverHandler.pingFromPushDm80(dm80uuid)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(AppGcmListenerService::handlePingReply, AppGcmListenerService::handlePingFailure,
                                        Functions.EMPTY_ACTION);
                    } else {
                        pingSubscription = serverHandler.pingV2AllDm80s()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((Consumer<Object>) AppGcmListenerService::handlePingSuccess,
                                        AppGcmListenerService::handlePingError);
                    }
                }
            }
        }
    }

    /**
     * The four static ping handlers below do nothing, so replies and errors have no effect beyond
     * the request itself. Passing an error handler keeps RxJava from routing a ping failure to its
     * global error handler.
     */
    private static void handlePingReply(CheckConnectionReceivedData data) throws Exception {
        // Reply is ignored
    }

    private static void handlePingFailure(Throwable throwable) throws Exception {
        // Errors are ignored
    }

    private static void handlePingSuccess(Object object) throws Exception {
        // Reply is ignored
    }

    private static void handlePingError(Object object) throws Exception {
        // Errors are ignored
    }


    /**
     * Forwarded alarm was rejected by the colleague.
     */
    private void notifyRejectedForward(String alarmNumber) {
        // The forward record is removed whether or not a colleague is found; the error message
        // naming the colleague appears only when one is.
        ColleagueInfo info = dataManager.getForwardedAlarmColleague(alarmNumber);
        dataManager.removeForwardedAlarm(alarmNumber);
        if (info != null) {
            userMessagePresenter.showError(R.string.alarm_forward_rejected, info.getName());
        }
    }

    /**
     * Server told us that the alarm is taken on another device, revoke it.
     * Save it as revoked and stop the alarm sound.
     */
    private void handleAlarmRevoke(AlarmRevoke alarmRevoke) {
        String alarmId = alarmRevoke.getAlarmId();
        String takenBy = alarmRevoke.getTakenBy();

        // An unknown alarm id leaves everything unchanged. Otherwise the alarm is saved as revoked
        // with its taker, its revoke timer is cancelled and its sound stopped; a success message
        // is shown, and the forward record removed, only if it was also a forwarded alarm.
        Alarm alarm = dataManager.getAlarm(alarmId);
        if (alarm != null) {
            dataManager.saveAlarmRevoked(alarm, takenBy);
            alarmForwardManager.cancelRevokeTimer(this, alarmId);
            alarmNotifier.stopSound(alarmId);
            if (dataManager.getForwardedAlarm(alarmId) != null) {
                dataManager.removeForwardedAlarm(alarmId);
                userMessagePresenter.showSuccess(R.string.alarm_forward_taken);
            }
        }
    }


    /**
     * Server told us there are new chat messages, fetch them.
     *
     * @param senderId target for the chat messages
     */
    private void syncChatMessages(String senderId) {
        // Reads the stored sequence number for the conversation between the logged-in personnel id
        // and the sender, then passes it with both ids to fetchChatMessages.
        int seqNumber = dataManager.getSeqNumberBetween(
                loginSession.getPersonnelId(), senderId
        );

        serverDataLoader.fetchChatMessages(
                loginSession.getPersonnelId(),
                senderId,
                seqNumber, false
        );
    }

    /**
     * Parses the features JSON object and applies each entry whose key names a Dm80Feature:
     * FeatureManager and the session prefs are updated at once, and a database write is posted.
     * For {"Chatting":"true"}, Chatting is enabled in all three places, while a key that is not a
     * Dm80Feature constant is logged and skipped.
     */
    private void updateFeatures(Map<String, String> data) {
        try {
            JSONObject features = new JSONObject(data.get("features"));
            Iterator<String> iterator = features.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();

                if (!TextUtils.isEmpty(key)) {
                    String featureIsEnabled = features.getString(key);
                    // Empty keys and empty values are skipped without any change.
                    if (!TextUtils.isEmpty((featureIsEnabled ))) {

                        final Dm80Feature feature;
                        try {
                            feature = Dm80Feature.valueOf(key);
                        } catch (IllegalArgumentException e) {
                            Timber.w("unknown feature %s", key);
                            continue;
                        }
                        // Boolean.valueOf treats only "true", in any case, as true, so a value
                        // such as "1" or "yes" disables the feature.
                        if (Boolean.valueOf(featureIsEnabled)) {
                            featureManager.enableDm80Feature(feature);
                            loginSession.enableDm80Feature(feature);
                            dataManager.runOnDataManagerThread(() -> enableFeature(key));

                        } else {
                            featureManager.disableDm80Feature(feature);
                            loginSession.disableDm80Feature(feature);
                            dataManager.runOnDataManagerThread(() -> disableFeature(key));
                        }

                        //notify presence tracker
                        if (feature.equals(Dm80Feature.Presence)) {
                            Intent intent = new Intent();
                            intent.setAction("com.dravavia.tesapp.update.presence");
                            intent.putExtra("presence_enabled", Boolean.valueOf(featureIsEnabled));
                            sendBroadcast(intent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON or any other failure ends the loop here, and entries already handled
            // keep their changes.
            Timber.e("exception %s", e.toString());
        }
    }

    /**
     * Stores the enabled key for the logged-in personnel id; disableFeature below does the same
     * through addDisabledFeature, and both run on the data manager thread.
     */
    private void enableFeature(String key) {
        dataManager.addEnabledFeature(loginSession.getPersonnelId(), key);
    }

    private void disableFeature(String key) {
        dataManager.addDisabledFeature(loginSession.getPersonnelId(), key);
    }

    /**
     * Creates the shared GcmSender on first use, so GcmValid and FeatureRequest replies go through
     * the same sender as the log upload.
     */
    private void sendBundle(Bundle bundle) {
        Timber.d("sendMessage ()");
        if (backgroundMessageSender == null) {
            backgroundMessageSender = new GcmSender();
        }
        backgroundMessageSender.send(bundle);
    }
}
