/*
 * Runs the login flow. It checks the typed credentials and starts either a password login or an
 * external login through LoginManager, and LoginCallback receives each outcome. A successful login
 * is checked against server and app version requirements. It then leads to department choice, a
 * password-expiry warning or the main screen, and may schedule a repeating beacon battery scan
 * alarm. Scanned RFID or Yubico codes are held in loginMethod and token and sent with later login
 * calls until resetLoginMethod clears them. Most paths call into the view field that attachView
 * sets.
 */
package se.dravavia.tesapp.fragments.login;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.background.receivers.BeaconBatteryReceiver;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.data.models.SessionUser;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.beacon.BatteryScanScheduler;
import se.dravavia.tesapp.managers.version.VersionUtils;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.login.VisitAlarmScheduler;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.tesrest.error.ApiError;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginError;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginReceivedData;
import se.dravavia.tesapp.util.MainHandler;

public final class LoginPresenter implements LoginViewContract.Presenter {

    private FeatureManager loginUseCase;
    private final RemoteActionSender settings;
    private Navigator navigator;
    LoginViewContract.View view;
    private final VisitAlarmScheduler loginTracker;
    private final AccessControl userUseCase;
    /**
     * appUrl and requiredVersion are recorded by checkAppVersion and read later by
     * onUpdateRequested when the user accepts the update.
     */
    private String appUrl;
    private String requiredVersion;
    /**
     * Two-factor method sent with each password or external login: "None" until a scan sets "Rfid"
     * or "Yubico", and resetLoginMethod restores it.
     */
    private String loginMethod = "None";
    /**
     * Scanned code sent alongside loginMethod; null while no method is chosen.
     */
    private String token;
    private DataManager dataManager;
    LoginManager loginManager;
    SessionUserPrefs loginConfig;
    BatteryScanScheduler beaconManager;
    final MainHandler handler;

    public LoginPresenter(LoginManager loginManager,
                          SessionUserPrefs loginConfig,
                          Navigator navigator, DataManager dataManager,
                          MainHandler handler,
                          RemoteActionSender settings,
                          BatteryScanScheduler beaconManager,
                          FeatureManager loginUseCase,
                          AccessControl userUseCase,
                          VisitAlarmScheduler loginTracker) {

        this.loginManager = loginManager;
        this.loginConfig = loginConfig;
        this.navigator = navigator;
        this.dataManager = dataManager;
        this.handler = handler;
        this.settings = settings;
        this.beaconManager = beaconManager;
        this.loginUseCase = loginUseCase;
        this.userUseCase = userUseCase;
        this.loginTracker = loginTracker;
    }

    @Override
    public void attachView(BaseView v) {
        // The cast requires a LoginViewContract.View and throws ClassCastException for any other
        // BaseView. The suggestion list holds the identifier of every stored session user, in the
        // order dataManager returns them.
        view = (LoginViewContract.View) v;

        final List<String> usernames = new ArrayList<>();

        for (SessionUser sessionUser : dataManager.getSessionUsers()) {
            usernames.add(sessionUser.getIdentifier());
        }

        view.showUsernames(usernames);
    }

    @Override
    public void stop() {

    }

    @Override
    public void start() {
        view = null;
    }

    @Override
    public void onAppUpdateCancelled() {
        view.hideKeyboard();
        navigator.navigateToLoginSettings();
    }

    @Override
    public void cancelPendingRequests() {
        // Disposes the manager's pending subscription only if it exists and is still live; a null
        // or already disposed one is left alone.
        LoginManager manager = loginManager;
        if (manager.disposable != null && !manager.disposable.isDisposed()) {
            manager.disposable.dispose();
        }
    }

    @Override
    public void login(String username, String password, boolean isExternalLogin) {
        // The API version check runs before any input check, so it happens even when the input is
        // then rejected.
        loginManager.checkApiVersion();

        // Username is always required, and the password only when not using external login.
        // External login hands off to another activity and resumes in onLoginDataReceived.
        // Otherwise the stored loginMethod and token go with the credentials.
        if (TextUtils.isEmpty(username)) {
            view.showNoUsername();
        } else if (!isExternalLogin && TextUtils.isEmpty(password)) {
            view.showNoPassword();
        } else {
            view.hideKeyboard();
            if (isExternalLogin) {
                view.startExternalLogin(username);
            } else {
                Timber.d("View is going for null %s", this);
                view.showLoggingIn();
                loginManager.login(username, password, loginMethod, token, new LoginCallback());
            }
        }
    }

    @Override
    public void onLoginDataReceived(String username, LoginReceivedData data) {
        view.showLoggingIn();
        // Uses the same stored loginMethod and token as a password login, so a code scanned before
        // the external activity still applies.
        loginManager.loginExternally(username, loginMethod, token, data, new LoginCallback());
    }

    /**
     * Records the required version and URL and always hides the progress. It returns true only
     * when compareVersions of the fixed current version against the required one returns 1, after
     * showing the new-application dialog. onLoginSucceeded goes on only when it returns false.
     */
    boolean checkAppVersion(String requiredVersion, String appUrl) {
        this.appUrl = appUrl;
        this.requiredVersion = requiredVersion;
        final String currentVersion = "1.0.0";
        Timber.d("Current Appversion = %s", "1.0.0");

        view.hideProgress();
        if (new VersionUtils().compareVersions(currentVersion, requiredVersion) == 1) {
            view.showNewApplicationDialog();
            return true;
        }

        return false;
    }

    void continueWithDepartments() {
        final List<Department> departments = loginManager.dataManager.getDepartments();
        // More than one department opens the choice dialog; otherwise the first entry is used
        // directly, so a single department skips the dialog. The success callback checks for an
        // empty list just before calling this.
        if (departments.size() > 1) {

            view.showDepartments(departments);

        } else {

            //We got 0 or a single department, sort of a non existing case.
            onDepartmentSelected(departments.get(0));
        }
    }

    @Override
    public void resetLoginMethod() {
        loginMethod = "None";
        token = null;
    }

    @Override
    public void onUpdateRequested() {
        // Navigates to the download only when an app URL was recorded; with none, the
        // new-application dialog is closed and a not-found warning shown.
        if (!TextUtils.isEmpty(appUrl)) {
            navigator.navigateToDownloadDialog(appUrl, requiredVersion);
        } else {
            view.dismissDialog();
            view.showAppDownloadNotFound();
        }
    }

    @Override
    public void onRfidTagScanned(String rfidTag) {
        // The tag becomes the token and "Rfid" the method for later login calls; nothing is sent
        // to the server here.
        this.token = rfidTag;
        this.loginMethod = "Rfid";
        view.showRfidRequired();
    }

    @Override
    public void onYubicoKeyScanned(String yubicoKey) {
        this.token = yubicoKey;
        this.loginMethod = "Yubico";
        view.showYubicoRequired();
    }

    @Override
    public void onDepartmentSelected(Department department) {
        // Stores the department and subscribes to colleagues before leaving the screen. A
        // remaining-days value of 0 or more shows the expiry warning, so 3 shows it with 3 days. A
        // negative value goes straight to the main activity.
        loginManager.setDepartment(department);
        loginManager.subscribeColleagues();

        final int remainingPwdDays = loginConfig.getRemainingPasswordDays();

        if (remainingPwdDays >= 0) {
            navigator.showPasswordExpiryWarning(remainingPwdDays);
        } else {
            navigator.navigateToMainActivity();
        }
    }

    @Override
    public void onLoginCancelled() {
        // Called when the department dialog is cancelled; the login that already succeeded is
        // logged out.
        loginManager.logout();
    }

    @Override
    public void onDepartmentCheck() {
        // Reached when the user declines the update; the login goes on to departments only if a
        // session exists.
        if (loginConfig.hasSession()) {
            continueWithDepartments();
        }
    }

    @Override
    public void loginWithSms(String username, String password, String smsToken) {
        view.showLoggingIn();
        // Sends "Sms" with the entered code for this call only; the stored loginMethod and token
        // stay as they were.
        loginManager.login(username, password, "Sms", smsToken, new LoginCallback());
    }

    /**
     * Receives the outcome of a login call; every call site creates a new instance, and all of
     * them share the presenter's state and view.
     */
    final class LoginCallback implements LoginManager.LoginListener {
        @Override
        public void onLoginSucceeded() {
            // When a server version is known and compareVersions of "16.0" against it returns -1,
            // the login is aborted: a warning is posted and the user is logged out. A null or
            // empty version skips this check.
            if (!TextUtils.isEmpty(loginConfig.getDm80Version())) {
                if (new VersionUtils().compareVersions("16.0", loginConfig.getDm80Version()) == -1) {
                    handler.post(this::onNewAppRequired);
                    return;
                }
            }

            final List<Department> departments = loginManager.dataManager.getDepartments();

            // A null or empty department list also aborts with a logout, since there is nothing to
            // select.
            if (departments == null || departments.isEmpty()) {
                handler.post(this::onNoDepartments);
            } else {
                // Goes on only when no app update is required. If checkAppVersion showed the
                // update dialog, departments wait for onDepartmentCheck, and the battery alarm
                // below is not scheduled on that path.
                if (!checkAppVersion(loginConfig.getRequiredAppVersion(),
                        loginConfig.getRequiredAppUrl())) {

                    continueWithDepartments();

                    // The battery scan alarm is scheduled only when staff security is activated.
                    final int scanIntervalMinutes = loginConfig.getBeaconBatteryScanInterval();
                    if (!beaconManager.isStaffSecurityActivated()) {
                        Timber.i("Feature Staff Security is not activated. (start)");
                    } else {
                        Timber.i("Start MiniBeacon_ battery status scan alarm.");
                        // The broadcast PendingIntent is kept in a static field of
                        // BatteryScanScheduler, so it is reachable outside this presenter.
                        Intent intent = new Intent(beaconManager.context, BeaconBatteryReceiver.class);
                        BatteryScanScheduler.batteryScanIntent =
                                PendingIntent.getBroadcast(beaconManager.context, 0, intent, 0);
                        AlarmManager alarmManager =
                                (AlarmManager) beaconManager.context.getSystemService(Context.ALARM_SERVICE);
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // Converts minutes to milliseconds: 15 minutes gives 15 * 60 * 1000 =
                        // 900000. The first alarm fires one interval from now and then repeats at
                        // that interval. It runs on elapsed time since boot and wakes the device.
                        long interval = scanIntervalMinutes * 60 * 1000;
                        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime + interval,
                                interval, BatteryScanScheduler.batteryScanIntent);
                    }
                }
            }
        }

        private void onNewAppRequired() {
            view.hideProgress();
            view.showNewAppWarning();
            loginManager.logout();
        }

        private void onNoDepartments() {
            Timber.e("Cannot login user without departments");
            view.hideProgress();
            view.showNoDepartments();
            loginManager.logout();
        }

        @Override
        public void onApiError(ApiError error) {
            // "Unknown" shows the connection-failed message, whose handler also hides the
            // progress. "OutdatedVersion" passes the Android requirements from the error details
            // to checkAppVersion and ignores its result. If no newer version is required, only the
            // progress is removed. Missing details fall back to the generic error message.
            switch (error.name) {
                case "Unknown":
                    view.showConnectionFailed();
                    break;

                case "OutdatedVersion":
                    LoginError response = (LoginError) error.getDetails();

                    if (response != null) {
                        checkAppVersion(response.requiredAppVersionAndroid, response.requiredAppUrlAndroid);
                    } else {
                        view.hideProgress();
                        view.showLoginError("Unknown Error");
                    }
                    break;

                default:
                    // Every other error hides the progress first. Password-expired and the three
                    // two-factor names open their prompts, and any other name becomes a message
                    // chosen by that name.
                    view.hideProgress();

                    switch (error.name) {
                        case "PasswordExpired":
                            view.showPasswordExpired();
                            break;
                        case "TwoFactor_Sms":
                            view.showTwoFactorSmsDialog();
                            break;
                        case "TwoFactor_Rfid":
                            view.showRfidPrompt();
                            break;
                        case "TwoFactor_Yubico":
                            view.showYubicoPrompt();
                            break;
                        default:
                            view.showLoginError(error.name);
                            break;
                    }
                    break;
            }
        }

        @Override
        public void onTimeout() {
            // The view's timeout, failure and configuration messages each remove the progress
            // indicator themselves.
            view.showLoginTimeout();
        }

        @Override
        public void onLoginFailed() {
            view.showConnectionFailed();
        }

        @Override
        public void onInvalidUrl() {
            view.showNoClientConfig();
        }

        @Override
        public void onUnknownHost() {
            // The unknown-host warning appears only after the view's one-second delay.
            view.showUnknownHostAfterDelay();
        }

        @Override
        public void onNotConnected() {
            view.showNoConnection();
        }
    }
}
