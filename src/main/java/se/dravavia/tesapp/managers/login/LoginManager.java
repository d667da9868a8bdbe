/*
 * Manages the user's session with the server: password and external-token login, restoring a
 * stored session, logout, department selection and password change. Each login checks the network,
 * stores the credentials, and builds one or two connection configurations from the primary and
 * optional secondary address. It then sends a LoginSentData through ServerHandler. On success it
 * starts the session executor and saves the returned data into SessionUserPrefs, DataManager and
 * FeatureManager before LoginCallback reports the result on the main thread. Errors from the
 * executor or from a restore go to handleSessionError, which logs the user out through
 * LogoutAssistant.
 */
package se.dravavia.tesapp.managers.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import timber.log.Timber;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import io.realm.RealmList;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.tesapp.background.services.AppRegistrationIntentService;
import se.dravavia.tesapp.background.services.TimerService;
import se.dravavia.tesapp.connection.MmpMessageSender;
import se.dravavia.tesapp.connection.SessionEvent;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.actionpersistence.RealmActionPersister;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.data.models.RealmModule;
import se.dravavia.tesapp.data.models.RealmRole;
import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.DepartmentDataLoader;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.NotificationHelper;
import se.dravavia.tesapp.managers.wakelock.WakeLockManager;
import se.dravavia.tesapp.managers.beacon.BatteryScanScheduler;
import se.dravavia.tesapp.managers.alarm.AlarmHandler;
import se.dravavia.tesapp.managers.ForegroundActivityTracker;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.AlarmScheduler;
import se.dravavia.tesapp.CrashReporter;
import se.dravavia.tesapp.SessionExpiryReporter;
import se.dravavia.tesapp.actions.ConnectionStatusPresenter;
import se.dravavia.tesapp.actions.PhoneInfoProvider;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.actions.callbacks.ColleagueCallback;
import se.dravavia.tesapp.activities.errors.LogoutAssistant;
import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.actionhandler.SessionExpired;
import se.dravavia.tesapp.tesrest.error.ApiError;
import se.dravavia.tesapp.tesrest.model.actiondata.login.ChangePasswordReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.ChangePasswordSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.DM80Settings;
import se.dravavia.tesapp.tesrest.model.actiondata.login.DepartmentReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.ModuleType;
import se.dravavia.tesapp.tesrest.model.actiondata.login.RoleType;
import se.dravavia.tesapp.tesrest.model.generaldata.RegisterDepartmentDto;
import se.dravavia.tesapp.tesrest.persistence.ActionPersister;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import se.dravavia.tesapp.tesrest.tes.connection.Dm80UuidPersister;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionConfiguration;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionStateHandler;

/**
 * Holds every collaborator given to the constructor, and the schedule-ping listener it registers
 * there stays active for the object's lifetime.
 */
public final class LoginManager {

    public final ApplicationSettings settings;
    public final Context context;
    /**
     * Handed to LogoutAssistant.logoutOnError whenever a session error forces a logout.
     */
    public final ForegroundActivityTracker errorHandler;
    // The same tracker under the name other callers use.
    public final ForegroundActivityTracker activityTracker;
    /**
     * Holds the session Realm and stored departments; it is opened in storeDepartments and closed
     * in destroySession.
     */
    public DataManager dataManager;
    public SessionUserPrefs session;
    AlarmPlayer alarmPlayer;
    /**
     * Written by LoginCallback.onSubscribe, so it always refers to the most recent login or
     * external-login request; an earlier one is no longer reachable here.
     */
    public Disposable disposable;
    FeatureManager features;
    /**
     * Used here only to check network connectivity before a login attempt.
     */
    private WakeLockManager connectionChecker;
    /**
     * Receives the logged-in flag after updateSession and after destroySession.
     */
    private NotificationHelper sessionStatus;
    private BatteryScanScheduler batteryScanScheduler;
    /**
     * Its repeating alarm is scheduled after login or restore when the Alarm module is present,
     * cancelled on logout, and reset by checkAlarms.
     */
    private final AlarmScheduler alarmSync;
    /**
     * The visit check is scheduled in storeDepartments when the feature is enabled and is
     * cancelled at the end of performLogout.
     */
    private final VisitAlarmScheduler plannedVisitReminder;
    /**
     * Passed to the session executor; setDepartment also uses its handler and reinstallCheck
     * runnable to restart a delayed check.
     */
    private final ConnectionStatusPresenter sessionTimeout;
    private PhoneInfoProvider phoneInfo;
    private DepartmentDataLoader departmentSelector;
    /**
     * Used after every successful login (undoVisit), for password changes while a session exists,
     * and to load remote alarm sound settings.
     */
    private final RemoteActionSender sessionRepository;
    private final AccessControl moduleFeatures;
    private ServerHandler serverHandler;
    private RealmFactory realmFactory;
    final ServerDataLoader colleagues;

    /**
     * Each login or loginExternally call reports to one of these methods: onNotConnected or
     * onInvalidUrl before any request, otherwise exactly one method chosen by LoginCallback.
     */
    public interface LoginListener {
        void onLoginSucceeded();

        void onApiError(ApiError error);

        void onTimeout();

        void onLoginFailed();

        void onInvalidUrl();

        void onUnknownHost();

        void onNotConnected();
    }

    /**
     * errorHandler is stored under both errorHandler and activityTracker. alarmHandler is not kept
     * as a field; only the ping-listener lambda captures it.
     */
    public LoginManager(WakeLockManager connectionChecker,
                        SessionUserPrefs session,
                        DataManager dataManager,
                        NotificationHelper sessionStatus,
                        DepartmentDataLoader departmentSelector,
                        AccessControl moduleFeatures,
                        ApplicationSettings settings,
                        FeatureManager featureManager,
                        AlarmPlayer alarmPlayer,
                        Context context,
                        ForegroundActivityTracker errorHandler,
                        PhoneInfoProvider phoneInfo,
                        ServerHandler serverHandler,
                        RealmFactory realmFactory,
                        ConnectionStatusPresenter sessionTimeout,
                        BatteryScanScheduler batteryScanScheduler,
                        ServerDataLoader colleagues,
                        RemoteActionSender sessionRepository,
                        AlarmScheduler alarmSync,
                        AlarmHandler alarmHandler,
                        VisitAlarmScheduler plannedVisitReminder) {
        this.connectionChecker = connectionChecker;
        this.session = session;
        this.dataManager = dataManager;
        this.sessionStatus = sessionStatus;
        this.departmentSelector = departmentSelector;
        this.moduleFeatures = moduleFeatures;
        this.settings = settings;
        this.features = featureManager;
        this.alarmPlayer = alarmPlayer;
        this.context = context;
        this.errorHandler = errorHandler;
        this.activityTracker = errorHandler;
        this.phoneInfo = phoneInfo;
        this.serverHandler = serverHandler;
        this.realmFactory = realmFactory;
        this.sessionTimeout = sessionTimeout;
        this.batteryScanScheduler = batteryScanScheduler;
        this.colleagues = colleagues;
        this.sessionRepository = sessionRepository;
        this.alarmSync = alarmSync;
        this.plannedVisitReminder = plannedVisitReminder;
        // Alarms pushed by the server handler are routed to alarmHandler through
        // handleSchedulePing for as long as this manager exists.
        this.serverHandler.setSchedulePingListener((alarms, pingId) -> handleSchedulePing(alarmHandler, alarms, pingId));
    }

    /**
     * Emits a single dummy 0 on the Android main thread, so handleAlarms always runs there
     * whatever thread the ping arrived on. A failure is logged and goes no further.
     */
    private static void handleSchedulePing(AlarmHandler alarmHandler, List alarms, String pingId) {
        Observable.just(0)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe((Integer ignore) -> sendSchedulePing(alarmHandler, alarms, pingId, ignore), (Throwable e) -> logSchedulePingError(e));
    }

    /**
     * The Integer parameter only satisfies the Consumer signature; its value (always 0) is not
     * used.
     */
    private static void sendSchedulePing(AlarmHandler alarmHandler, List alarms, String pingId, Integer ignore) throws Exception {
        alarmHandler.handleAlarms(alarms, pingId);
    }

    private static void logSchedulePingError(Throwable e) throws Exception {
        Timber.w(e, "LoginManager.<init>#setSchedulePingListener");
    }

    /**
     * Asks the primary address for its API version and stores it in the session on success. Any
     * failure is dropped silently, and the previously stored version stays in place.
     */
    public void checkApiVersion() {
        serverHandler
                .getDm80ApiVersion(
                        settings.getFullPrimaryAddress(),
                        settings.getPrimaryTransport(),
                        true
                )
                .subscribe((Integer apiVersion) -> applyApiVersion(apiVersion),
                        (Throwable error) -> ignoreLoginError(error));
    }

    private void applyApiVersion(Integer apiVersion) throws Exception {
        session.setDm80ApiVersion(apiVersion);
    }

    /**
     * An explicit empty error consumer keeps a failed version request from reaching RxJava's
     * global error handler as an OnErrorNotImplementedException.
     */
    private static void ignoreLoginError(Throwable error) throws Exception {
        // Do nothing
    }

    /**
     * The credentials and crash-reporter user id are saved before the request is sent, so they
     * stay stored even when the server rejects the login. The response is handled by
     * onLoginComplete and then LoginCallback.
     */
    public void login(String username, String password, String securityMethod, String twoFactor, LoginListener listener) {
        Timber.i("Logging in..");
        // When there is no network, nothing is saved and only onNotConnected is reported.
        boolean isConnected = connectionChecker.isNetworkConnected();
        if (isConnected) {
            session.saveCredentials(username, password);
            CrashReporter.setUserId(username);

            LoginSentData loginSentData = createLoginData(username, password);
            loginSentData.twoFactor = twoFactor;
            loginSentData.twoFactorType = securityMethod;
            // The phone security code is read from the application settings, not passed in by the
            // caller.
            loginSentData.securityCode = settings.getPhoneSecurityCode();

            List<ConnectionConfiguration> connectionConfigurations = new ArrayList<>();
            // If the base URL is invalid, onInvalidUrl is reported and no request is sent.
            try {
                connectionConfigurations = buildConnectionConfigurations();
            } catch (Connection.BaseUrlInvalidException e) {
                listener.onInvalidUrl();
                return;
            }

            // The request runs on the computation scheduler, and doOnSuccess runs onLoginComplete
            // there before observeOn switches to the main thread. Session setup therefore finishes
            // before the listener hears of success. If onLoginComplete throws, the Single fails
            // and LoginCallback.onError reports it. onLoginComplete runs for every successful
            // response, whatever its status; only LoginCallback looks at the status.
            serverHandler.login(connectionConfigurations, loginSentData, false)
                    .subscribeOn(Schedulers.computation())
                    .doOnSuccess(this::onLoginComplete)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoginCallback(listener));
        } else {
            listener.onNotConnected();
        }
    }

    /**
     * Follows the same flow as login, but stores an empty password and sends the external token as
     * the two-factor value. Here the credentials are saved before the URL is validated, so an
     * invalid URL still leaves the username stored.
     */
    public void loginExternally(String username, String securityMethod, String externalToken, LoginReceivedData externalLoginData, LoginListener listener) {
        Timber.i("Logging in with external user..");
        boolean isConnected = connectionChecker.isNetworkConnected();
        if (isConnected) {
            session.saveCredentials(username, "");
            CrashReporter.setUserId(username);

            List<ConnectionConfiguration> connectionConfigurations = new ArrayList<>();
            try {
                connectionConfigurations = buildConnectionConfigurations();
            } catch (Connection.BaseUrlInvalidException e) {
                listener.onInvalidUrl();
                return;
            }

            String password = "";
            LoginSentData loginSentData = createLoginData(username, password);
            loginSentData.twoFactor = externalToken;
            loginSentData.twoFactorType = securityMethod;
            loginSentData.securityCode = settings.getPhoneSecurityCode();

            // The externally obtained login data is passed through to ServerHandler along with the
            // request payload.
            serverHandler.loginExternally(connectionConfigurations, loginSentData, externalLoginData, false)
                    .subscribeOn(Schedulers.computation())
                    .doOnSuccess(this::onExternalLoginComplete)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoginCallback(listener));
        } else {
            listener.onNotConnected();
        }
    }

    /**
     * Shared by both login flows, and called on the main thread because of observeOn. As an inner
     * class, it writes the outer disposable field.
     */
    final class LoginCallback implements SingleObserver<LoginReceivedData> {

        private LoginListener listener;

        LoginCallback(LoginListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSubscribe(Disposable d) {
            disposable = d;
        }

        @Override
        public void onSuccess(LoginReceivedData loginReceivedData) {
            // Only the exact status string "OK" counts as success; any other value, such as "ok"
            // or "FAILED", is reported as onLoginFailed.
            switch (loginReceivedData.status) {
                case "OK":
                    // The LOGIN session event is sent before the listener is told, so its
                    // receivers get the event no matter what the listener does next.
                    MmpMessageSender.sendMessageAsync(context, SessionEvent.LOGIN);
                    listener.onLoginSucceeded();
                    break;

                default:
                    listener.onLoginFailed();
                    break;
            }
        }

        @Override
        public void onError(Throwable error) {
            // Errors are matched by type in this order, and any other type falls through to
            // onLoginFailed. Only java.util.concurrent.TimeoutException maps to onTimeout; a
            // java.net.SocketTimeoutException, for example, is reported as onLoginFailed.
            if (error instanceof Connection.BaseUrlInvalidException) {
                listener.onInvalidUrl();
            } else if (error instanceof TimeoutException) {
                listener.onTimeout();
            } else if (error instanceof ApiError) {
                listener.onApiError((ApiError) error);
            } else if (error instanceof UnknownHostException){
                listener.onUnknownHost();
            } else {
                listener.onLoginFailed();
            }
        }
    }

    /**
     * Runs the same steps as onLoginComplete: it starts the session executor, saves the returned
     * session data, then calls undoVisit on the session repository.
     */
    private void onExternalLoginComplete(LoginReceivedData loginReceivedData) throws Exception {
        runSessionExecutor();
        updateSession(loginReceivedData);
        sessionRepository.undoVisit();
    }

    /**
     * Starts the executor first, then persists the login data through updateSession, then calls
     * undoVisit; all of this runs on the computation thread before the result reaches the main
     * thread.
     */
    private void onLoginComplete(LoginReceivedData loginReceivedData) throws Exception {
        runSessionExecutor();
        updateSession(loginReceivedData);
        sessionRepository.undoVisit();
    }

    /**
     * Without a stored session, it builds fresh Connection objects from the current settings and
     * calls ServerHandler directly. With a session, it goes through the session repository's
     * handler instead. An invalid base URL becomes a failed Single whose error is a plain
     * Throwable wrapping the exception, so callers must check getCause to recognise it.
     */
    public Single<ChangePasswordReceivedData> changePassword(String oldPassword, String newPassword) {
        if(!session.hasSession()){
            try {
                List<ConnectionConfiguration> connectionConfigurations = buildConnectionConfigurations();
                List<Connection> connections = new ArrayList<>();
                for(ConnectionConfiguration connectionConfiguration : connectionConfigurations){
                    // Each configuration becomes its own Connection, in the same
                    // primary-then-secondary order.
                    connections.add(new Connection(connectionConfiguration, context));
                }
                return serverHandler.changePassword(connections, new ChangePasswordSentData(session.getUsername(), oldPassword, newPassword));
            } catch (Connection.BaseUrlInvalidException e) {
                return Single.error(new Throwable(e));
            }
        }else {
            return sessionRepository.serverHandler.changePassword(new ChangePasswordSentData(session.getUsername(), oldPassword, newPassword));
        }
    }

    /**
     * Returns one or two configurations: the primary address always comes first, and the secondary
     * is added only when one is set. Callers catch Connection.BaseUrlInvalidException around this
     * call.
     */
    private List<ConnectionConfiguration> buildConnectionConfigurations() {
        List<ConnectionConfiguration> connectionConfigurations = new ArrayList<>();
        connectionConfigurations.add(new ConnectionConfiguration(settings.getFullPrimaryAddress(), serverHandler.getUserAgent(), settings.getPrimaryTransport(), true));

        // TextUtils.isEmpty is true for both null and "", so a missing secondary address yields a
        // one-element list.
        if (!TextUtils.isEmpty(settings.getFullSecondaryAddress())) {
            connectionConfigurations.add(new ConnectionConfiguration(settings.getFullSecondaryAddress(), serverHandler.getUserAgent(), settings.getSecondaryTransport(), true));
        }
        return connectionConfigurations;
    }

    /**
     * Fills the request from three sources: device details from phoneInfo, the phone number and
     * name from settings, and the OS release from Build.VERSION.RELEASE.
     */
    private LoginSentData createLoginData(String username, String password) {
        LoginSentData loginSentData = new LoginSentData();
        // External logins pass an empty string here.
        loginSentData.password = password;
        loginSentData.username = username;
        loginSentData.phoneModel = phoneInfo.getModel();
        loginSentData.phoneNumber = settings.getPhoneNumber();
        loginSentData.deviceId = phoneInfo.getDeviceId();
        loginSentData.phoneName = settings.getPhoneName();
        loginSentData.simCardOperator = phoneInfo.getSimOperatorName();
        loginSentData.imsi = phoneInfo.getSimSerialNumber();
        loginSentData.osVersion = Build.VERSION.RELEASE;
        loginSentData.manufacturer = phoneInfo.getManufacturer();
        // The app type is a fixed string and is the same for every login.
        loginSentData.appType = "ANDROID-DM80App";
        return loginSentData;
    }

    /**
     * Passed to the executor as a factory, so a RealmActionPersister is created for whichever
     * username the executor supplies.
     */
    private ActionPersister createActionPersister(String username) {
        return new RealmActionPersister(realmFactory, username);
    }

    /**
     * Subscribes to the ServerHandler executor and ignores each item, logging completion. Any
     * error goes to handleSessionError and so ends in a forced logout. The subscription is not
     * stored, so nothing here can dispose it. It is called after a login or a restore.
     */
    private void runSessionExecutor() {
        serverHandler
                .executor(
                        this::createActionPersister,
                        sessionTimeout)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSubscriber() {
                    @Override
                    public void onComplete() {
                        Timber.d("Session completed");
                    }

                    @Override
                    public void onNext(Object o) {
                        // Do nothing.
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleSessionError(e);
                    }
                });
    }

    /**
     * A user-initiated logout: the server is asked to log out rather than performing the token-401
     * cleanup.
     */
    public void logout() {
        performLogout(false);
    }

    /**
     * Local work happens first, in this order: scanning and alarms are cancelled, the timer
     * service is stopped, the LOGOUT event is sent, alarm playback is stopped, and the session is
     * destroyed. Only then is the server contacted, so local state is cleared whatever the
     * server's answer.
     */
    public void performLogout(boolean isLogoutTriggeredByToken401) {
        Timber.i("Logging out..");

        batteryScanScheduler.cancelScan();
        alarmSync.cancelRepeatingAlarm();

        stopTimerService();
        MmpMessageSender.sendMessageAsync(context, SessionEvent.LOGOUT);

        if (moduleFeatures.hasModuleAccess(Module.Alarm)) {
            alarmPlayer.stop();
        }

        destroySession();

        Intent serviceIn = new Intent(context, AppRegistrationIntentService.class);
        context.stopService(serviceIn);

        // For a logout caused by a 401 token response, no logout request is sent; ServerHandler
        // only runs its final cleanup.
        if (isLogoutTriggeredByToken401) {
            serverHandler.finalCleanUp();
        } else {
            // The outcome of the server logout is only logged; it changes nothing locally.
            serverHandler
                    .logout()
                    .subscribe(LoginManager::onLogoutComplete, LoginManager::onLogoutError);
        }

        plannedVisitReminder.cancelAlarm();
    }

    private static void onLogoutComplete() throws Exception {
        Timber.d("logout completed");
    }

    private static void onLogoutError(Throwable e) throws Exception {
        Timber.w(e);
    }

    /**
     * Subscribes to fetch the latest colleague list.
     */
    public void subscribeColleagues() {
        // Does nothing unless the Colleagues feature is enabled. Success and no-data both trigger
        // an unseen-chat fetch when Chatting is enabled, while a failure does nothing.
        if (features.isDm80FeatureEnabled(Dm80Feature.Colleagues)) {

            ColleagueCallback callback = new ColleagueCallback() {
                @Override
                public void onSuccess() {
                    // The Chatting feature is checked when the callback fires, not when the fetch
                    // starts.
                    if (features.isDm80FeatureEnabled(Dm80Feature.Chatting)) {
                        colleagues.fetchUnseenChats(session.getPersonnelId());
                    }
                }

                @Override
                public void onNoData() {
                    if (features.isDm80FeatureEnabled(Dm80Feature.Chatting)) {
                        colleagues.fetchUnseenChats(session.getPersonnelId());
                    }
                }

                @Override
                public void onFailure() {
                }
            };

            // LoadAllColleagues chooses the full colleague fetch instead of the default one; both
            // use the same callback.
            if (features.isDm80FeatureEnabled(Dm80Feature.LoadAllColleagues)) {
                colleagues.fetchAllColleagues(callback);
            } else {
                colleagues.fetchColleagues(callback);
            }
        }
    }

    /**
     * Performs necessary data loading after department change.
     */
    public void setDepartment(Department department) {
        // Clears the pending-reinstall flag and refreshes the toolbar before the new department is
        // stored.
        sessionTimeout.reinstallPending = false;
        sessionTimeout.updateToolbar();

        session.storeDepartment(department);
        // Any pending reinstallCheck posts are removed before a new one is posted 5000 ms later.
        // Switching departments twice within five seconds therefore leaves only the latest check
        // pending.
        sessionTimeout.handler.removeCallbacks(sessionTimeout.reinstallCheck);
        sessionTimeout.refreshStatus();
        sessionTimeout.handler.postDelayed(sessionTimeout.reinstallCheck, 5000L);

        // Server registration, the FCM token update and department data loading happen only when
        // DataManager accepts the department id. The alarm sound load, alarm log clearing and
        // crash info update below run either way.
        if (dataManager.setDepartment(department.getId())) {
            String fcmToken = session.getFcmToken();

            serverHandler
                    .setSelectedDepartment(department.getId(), department.getName())
                    .subscribe((RegisterDepartmentDto departmentDto) -> registerDepartment(departmentDto));

            serverHandler
                    .sendFcmTokenAndDepartment(fcmToken, department.getId(), department.getName());

            departmentSelector.loadDepartmentData(department);
        }

        if (moduleFeatures.hasModuleAccess(Module.Alarm)) {
            sessionRepository.loadRemoteAlarmSoundSettings();
        }

        // The alarm log is cleared on every call, even when DataManager rejected the department.
        dataManager.clearAlarmLog();
        CrashReporter.setSessionInfo(session);
    }

    private void registerDepartment(RegisterDepartmentDto registerDepartment) throws Exception {
        session.saveDepartmentSettings(registerDepartment);
    }

    /**
     * Clears the stored session, prunes finished visits, and closes the session Realm. The
     * logged-in status is then set from isSessionActive, which is read after the clear.
     */
    public void destroySession() {
        Timber.d("Destroying session");

        session.clear();
        dataManager.exerciseCleanup(session.getTimeToStoreFinishedVisits());
        dataManager.closeSessionRealm();

        CrashReporter.setSessionInfo(session);
        sessionStatus.setLoggedIn(isSessionActive());
    }

    /**
     * Checks if there is an active login session.
     *
     * @return true if there is an active login session, false otherwise.
     */
    public boolean isSessionActive() {
        // Both checks must pass: a stored session and a stored app version equal to 10000. A
        // stored version of 9999, for example, makes this false even with a session present.
        return session.hasSession() && session.getAppVersion() == 10000;
    }

    /**
     * Same answer as isSessionActive.
     */
    public boolean isLoggedIn() {
        return isSessionActive();
    }

    /**
     * Updates the login session with given sessionInfo data and persists sessionInfo data in user settings.
     */
    private void updateSession(LoginReceivedData sessionInfo) {
        Timber.d("Updating session");

        // The login data is saved first because the next steps read it back from the session:
        // loadFeatures takes the session, and storeDepartments uses its username, personnel id and
        // retention time.
        session.saveLoginData(sessionInfo);
        serverHandler.setKeepAliveInterval(sessionInfo.keepAliveInterval);
        features.loadFeatures(session);

        CrashReporter.setSessionInfo(session);
        // Department storage is queued on the DataManager thread, so it can finish after the
        // logged-in flag is set and the registration service has started.
        dataManager.runOnDataManagerThread(() -> storeDepartments(sessionInfo));
        sessionStatus.setLoggedIn(isSessionActive());

        Intent serviceIn = new Intent(context, AppRegistrationIntentService.class);
        // Started here on every session update and stopped again in performLogout.
        context.startService(serviceIn);
    }

    /**
     * Opens the session Realm first if it is not yet usable, so the departments below have
     * somewhere to be saved. It then schedules the alarm and visit checks and starts TimerService
     * with START set to true.
     */
    private void storeDepartments(LoginReceivedData sessionInfo) {
        if (!dataManager.isUsable()) {
            dataManager.setSessionRealm(session.getUsername(), session.getPersonnelId());
            dataManager.exerciseCleanup(session.getTimeToStoreFinishedVisits());
        }

        for (DepartmentReceivedData departmentReceivedData : sessionInfo.departments) {
            dataManager.saveDepartment(convertToDepartment(departmentReceivedData));
        }

        if (moduleFeatures.hasModuleFeature(Module.Alarm)) {
            alarmSync.scheduleRepeatingAlarm();
        }

        if (features.isDm80FeatureEnabled(Dm80Feature.PlannedVisitReminder)) {
            plannedVisitReminder.scheduleVisitCheck(
                    session.getPlannedVisitReminderCheckIntervalMinutes(),
                    session.getPlannedVisitReminderDelayMinutes()
            );
        }

        Intent timerIn = new Intent(context, TimerService.class);
        timerIn.putExtra("START", true);
        context.startService(timerIn);
    }

    /**
     * Copies guid to id and copies the name. Role and module lists that are null stay null on the
     * Department.
     */
    private static Department convertToDepartment(DepartmentReceivedData departmentReceivedData) {
        Department department = new Department();
        department.setId(departmentReceivedData.guid);
        department.setName(departmentReceivedData.name);
        department.setRoles(convertToRealmRoleList(departmentReceivedData.roles));
        department.setModules(convertToRealmModuleList(departmentReceivedData.modules));
        return department;
    }

    /**
     * A null list gives null, not an empty list. Null entries are skipped, so [A, null, B] yields
     * two RealmRole objects holding A.toString() and B.toString().
     */
    private static RealmList<RealmRole> convertToRealmRoleList(List<RoleType> roleTypes) {
        if (roleTypes == null) {
            return null;
        }
        RealmList<RealmRole> realmRoles = new RealmList<>();
        for (RoleType roleType : roleTypes) {
            if (roleType != null) {
                RealmRole realmRole = new RealmRole();
                realmRole.setRole(roleType.toString());
                realmRoles.add(realmRole);
            }
        }
        return realmRoles;
    }

    /**
     * Works like the role conversion: a null list gives null, null entries are dropped, and each
     * module is stored by its toString value.
     */
    private static RealmList<RealmModule> convertToRealmModuleList(List<ModuleType> moduleTypes) {
        if (moduleTypes == null) {
            return null;
        }
        RealmList<RealmModule> realmModules = new RealmList<>();
        for (ModuleType moduleType : moduleTypes) {
            if (moduleType != null) {
                RealmModule realmModule = new RealmModule();
                realmModule.setModule(moduleType.toString());
                realmModules.add(realmModule);
            }
        }
        return realmModules;
    }

    /**
     * Acts only when DataManager holds no alarms; the repeating alarm is then cancelled and
     * scheduled again. When alarms exist, nothing changes.
     */
    public void checkAlarms() {
        if (dataManager.getAlarms().isEmpty()) {
            alarmSync.cancelRepeatingAlarm();
            alarmSync.scheduleRepeatingAlarm();
        }
    }

    /**
     * Stops the timer service if it is running
     */
    private void stopTimerService() {
        // Stopping is requested by starting the same service with START set to false, the flag
        // storeDepartments sets to true; the service itself handles the stop.
        Intent timerIn = new Intent(context, TimerService.class);
        timerIn.putExtra("START", false);
        context.startService(timerIn);
    }

    /**
     * Rebuilds the connection states and login data from the stored session instead of asking for
     * credentials. Unlike login, it checks no network state and has no listener; a failure ends in
     * handleSessionError and therefore a logout.
     */
    public void restoreSession() {
        List<ConnectionState> connectionStates = new ArrayList<>();
        try {
            // The primary state comes first, and the secondary is added only when a secondary
            // address is set, matching the order used by buildConnectionConfigurations.
            connectionStates.add(
                    nextConnectionState(
                            new ConnectionConfiguration(
                                    settings.getFullPrimaryAddress(),
                                    serverHandler.getUserAgent(),
                                    settings.getPrimaryTransport(),
                                    true
                            ),
                            session.getRestAuthenticationToken(),
                            session.getPersonnelId(),
                            session.isDm80Only()
                    )
            );

            if (!TextUtils.isEmpty(settings.getFullSecondaryAddress())) {
                connectionStates.add(
                        nextConnectionState(
                                new ConnectionConfiguration(
                                        settings.getFullSecondaryAddress(),
                                        serverHandler.getUserAgent(),
                                        settings.getSecondaryTransport(),
                                        true
                                ),
                                session.getRestAuthenticationToken(),
                                session.getPersonnelId(),
                                session.isDm80Only()
                        )
                );
            }
        } catch (Connection.BaseUrlInvalidException e) {
            // After an invalid URL is handled, the restore stops here.
            handleSessionError(e);
            return;
        }

        String fcmToken = session.getFcmToken();
        // rebuild the login data from the stored session
        LoginReceivedData sessionInfo = new LoginReceivedData();
        sessionInfo.personnelName = session.getPersonnelName();
        sessionInfo.personnelID = session.getPersonnelId();
        sessionInfo.timeToStoreFinishedVisits = session.getTimeToStoreFinishedVisits();
        sessionInfo.requiredAppUrlAndroid = session.getRequiredAppUrlAndroid();
        sessionInfo.requiredAppVersionAndroid = session.getRequiredAppVersionAndroid();
        sessionInfo.keyLockTimeout = session.getKeyLockTimeout();
        sessionInfo.pinCodeEnabled = session.isPinCodeEnabled();
        sessionInfo.lssGracePeriod = session.getLssGracePeriod();
        sessionInfo.authorization = session.getRestAuthenticationToken();
        sessionInfo.timeZone = session.getTimeZone();
        sessionInfo.tesVersion = session.getTesVersion();
        // The stored feature values are copied into a new list rather than the stored list being
        // assigned.
        sessionInfo.features = new ArrayList<>();
        sessionInfo.features.addAll(session.getFeatures());
        sessionInfo.autoUpgrade = session.isAutoUpgrade();
        sessionInfo.dm80Only = session.isDm80Only();
        sessionInfo.beaconBatteryScanInterval = session.getBeaconBatteryScanInterval();
        // The DM80 settings are rebuilt with only their version and feature list.
        sessionInfo.dm80 = new DM80Settings();
        sessionInfo.dm80.version = session.getDm80Version();
        sessionInfo.dm80.features = new ArrayList<>();
        sessionInfo.dm80.features.addAll(session.getDm80Features());
        sessionInfo.monitorReminderTimeout = session.getMonitorReminderTimeout();
        sessionInfo.presenceReminderDuration = session.getPresenceReminderDuration();
        sessionInfo.presenceReminderFrequency = session.getPresenceReminderFrequency();
        sessionInfo.ackPresenceReminderFrequency = session.getAckPresenceReminderFrequency();
        sessionInfo.remainingPasswordDays = session.getRemainingPasswordDays();
        sessionInfo.keepAliveInterval = session.getKeepAliveInterval();
        sessionInfo.plannedVisitReminderDelayMinutes = session.getPlannedVisitReminderDelayMinutes();
        sessionInfo.plannedVisitReminderCheckIntervalMinutes = session.getPlannedVisitReminderCheckIntervalMinutes();
        sessionInfo.signAlarmRfid = session.isSignAlarmRfid();
        String departmentId = session.getDepartmentGuid();
        // The stored department guid and name are passed so the restored session keeps the
        // previously selected department.
        serverHandler.restoreSession(connectionStates, false, session.getPersonnelId(), fcmToken, sessionInfo, departmentId, session.getDepartmentName())
                .subscribe(this::onRestoreSessionComplete, this::onRestoreSessionError);
    }

    /**
     * Same as restoreSession.
     */
    public void relogin() {
        restoreSession();
    }

    /**
     * Unlike a fresh login, it does not call updateSession; it only starts the executor and
     * schedules the repeating alarm when the Alarm module is present.
     */
    private void onRestoreSessionComplete() throws Exception {
        runSessionExecutor();
        if (moduleFeatures.hasModuleFeature(Module.Alarm)) {
            alarmSync.scheduleRepeatingAlarm();
        }
    }

    private void onRestoreSessionError(Throwable e) throws Exception {
        handleSessionError(e);
    }

    /**
     * Looks up the stored uuid for the configuration's URL. The DEFAULT transport uses the given
     * token, personnel id and dm80Only flag, while other transports read them from the session. In
     * restoreSession both sets of values come from the same session getters.
     */
    private ConnectionState nextConnectionState(ConnectionConfiguration connectionConfiguration, String token, String personnelId, boolean dm80Only) {
        String uuid = Dm80UuidPersister.getInstance().getUuid(connectionConfiguration.getUrl());
        if (connectionConfiguration.getTransport() == Connection.Transport.DEFAULT) {
            return ConnectionStateHandler.INSTANCE.nextState(connectionConfiguration, token, personnelId, dm80Only, uuid);
        } else {
            return ConnectionStateHandler.INSTANCE.nextState(connectionConfiguration, session.getRestAuthenticationToken(), session.getPersonnelId(), session.isDm80Only(), uuid);
        }
    }

    /**
     * SessionExpired errors are not reported to SessionExpiryReporter; every error is logged and
     * then causes a logout through LogoutAssistant.
     */
    public void handleSessionError(Throwable error) {
        if (!(error instanceof SessionExpired)) {
            SessionExpiryReporter.INSTANCE.logForcedLogout(error);
        }

        Timber.w("Session expiration! Due to %s", error.toString());
        LogoutAssistant.logoutOnError(errorHandler, context, error);
    }
}
