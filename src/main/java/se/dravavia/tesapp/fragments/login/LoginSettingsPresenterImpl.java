/*
 * Validates the login settings form and runs two RxJava flows for the fragment. Verify asks
 * serverHandler.enableWifi for the primary transport, waits for a matching network and checks the
 * primary server. It then does the same for an optional secondary server and finally requests the
 * primary transport again and re-enables the verify button. Done stores the settings, registers
 * the phone with the primary server and asks it whether the user authenticates externally before
 * moving to login. The five Disposable fields hold the pending steps, so stop can cancel them and
 * a repeated emission does not subscribe a step twice.
 */
package se.dravavia.tesapp.fragments.login;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Timed;

import java.util.concurrent.TimeUnit;

import se.dravavia.tesapp.actions.PhoneInfoProvider;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.managers.wakelock.WakeLockManager;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.model.actiondata.connection.CheckConnectionReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.connection.IsExternalReceivedData;
import se.dravavia.tesapp.tesrest.tes.UrlUtil;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import se.dravavia.tesapp.util.PhoneNumberNormalizer;

/**
 * Contains the logic for the login settings screen.
 */

public final class LoginSettingsPresenterImpl implements LoginContract.Presenter {
    private final ServerHandler serverHandler;
    /**
     * Set by attachView and cleared by start; validation results and every check callback are
     * reported through it.
     */
    private LoginContract.View2 view;
    private ApplicationSettings settings;
    private Navigator sessionManager;
    private WakeLockManager networkManager;
    private PhoneInfoProvider telephonyProvider;
    /**
     * Primary server check; onPrimaryReady subscribes only while it is null, and
     * saveServerSettings nulls it before each new verify.
     */
    private Disposable primaryCheckSub;
    /**
     * Holds the secondary server check subscription, with the same null rule in onSecondaryReady.
     */
    private Disposable primaryRetrySub;
    /**
     * Holds the wait for the secondary transport's network, not the secondary check itself.
     */
    private Disposable secondaryCheckSub;
    /**
     * Wait for the primary transport's network; disposed once it has emitted or failed so the
     * polling stops.
     */
    private Disposable networkWaitSub;
    /**
     * The external-user check started by saveConnectionSettings.
     */
    private Disposable externalCheckSub;

    public LoginSettingsPresenterImpl(ApplicationSettings settings, Navigator sessionManager,
                                      ServerHandler serverHandler, WakeLockManager networkManager,
                                      PhoneInfoProvider telephonyProvider) {
        this.settings = settings;
        this.sessionManager = sessionManager;
        this.serverHandler = serverHandler;
        this.networkManager = networkManager;
        this.telephonyProvider = telephonyProvider;
    }

    @Override public void attachView(BaseView view) {
        this.view = (LoginContract.View2) view;

        // Device values are filled in only when both number and name are empty, so values entered
        // before are kept.
        if (TextUtils.isEmpty(settings.getPhoneNumber()) && TextUtils.isEmpty(settings.getPhoneName())) {
            // The line number is only readable with the phone state permission.
            String phoneNumber = PhoneNumberNormalizer.normalize(
                    ActivityCompat.checkSelfPermission(telephonyProvider.context,
                            "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED
                            ? telephonyProvider.telephonyManager != null
                                    ? telephonyProvider.telephonyManager.getLine1Number() : ""
                            : "");
            // The name comes from the global device_name setting and is stored with the normalized
            // number before the form is shown.
            settings.setPhoneNumberAndName(
                    phoneNumber,
                    telephonyProvider.context != null
                            ? Settings.Global.getString(telephonyProvider.context.getContentResolver(), "device_name")
                            : "");
        }

        this.view.showApplicationSettings(settings);
    }

    @Override public void detachView2() {
    }

    @Override public void start() {
        view = null;
    }

    @Override public void stop() {
        // Each pending step is disposed; doAfterTerminate actions do not run on dispose, so the
        // verify chain stops where it is. The fields are not nulled here.
        if (primaryCheckSub != null) {
            primaryCheckSub.dispose();
        }

        if (primaryRetrySub != null) {
            primaryRetrySub.dispose();
        }

        if (secondaryCheckSub != null) {
            secondaryCheckSub.dispose();
        }

        if (networkWaitSub != null) {
            networkWaitSub.dispose();
        }

        if (externalCheckSub != null) {
            externalCheckSub.dispose();
        }
    }

    @Override public void saveServerSettings(String phoneNbr, String primaryAddress,
                                             String primaryPort, Connection.Transport primaryTransport,
                                             String secondaryAddress, String secondaryPort,
                                             Connection.Transport secondaryTransport) {
        // On failure the view has already marked the bad field, and no check starts.
        if (validateFields(phoneNbr, primaryAddress, primaryPort, secondaryAddress, secondaryPort)) {
            String first = UrlUtil.createCompleteAddress(primaryAddress, primaryPort);
            // Dropping and nulling the previous primary check lets onPrimaryReady subscribe the
            // new one.
            if (primaryCheckSub != null) {
                primaryCheckSub.dispose();
                primaryCheckSub = null;
            }

            // Stays disabled until useWifi, which each branch of the chain below ends in.
            view.setVerifyButtonEnabled(false);

            // Only built here; nothing is sent until onPrimaryReady subscribes after the network
            // is up.
            Single<?> primaryObservable = serverHandler.checkConnection(
                    first, primaryTransport, true);
            Single<?> secondaryObservable = null;

            // With no secondary address the Single stays null and checkSecondary goes straight to
            // useWifi.
            if (!TextUtils.isEmpty(secondaryAddress)) {
                String second = UrlUtil.createCompleteAddress(secondaryAddress, secondaryPort);
                if (primaryRetrySub != null) {
                    primaryRetrySub.dispose();
                    primaryRetrySub = null;
                }

                secondaryObservable = serverHandler.checkConnection(second, secondaryTransport,
                        true);
            }

            serverHandler.enableWifi(primaryTransport);

            Single<?> finalSec = secondaryObservable;
            // If the network wait fails or times out, the primary is shown unreachable and the
            // secondary is still tried.
            networkWaitSub = awaitNetwork(primaryTransport).subscribe((Consumer<Boolean>) online -> onPrimaryReady(
                    primaryObservable,
                    primaryTransport,
                    secondaryTransport,
                    finalSec,
                    online),
                    error -> onPrimaryFailed(
                            primaryTransport,
                            secondaryTransport,
                            finalSec,
                            error));
        }
    }

    private void onPrimaryReady(Single<?> primaryObservable, Connection.Transport primaryTransport,
                                Connection.Transport secondaryTransport, Single<?> finalSec,
                                Boolean online) throws Exception {
        // awaitNetwork can emit more than once before it is disposed below; the null test keeps it
        // to one primary check.
        if (primaryCheckSub == null) {
            primaryCheckSub = primaryObservable.timeout(15L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(() -> fallbackPrimary(primaryTransport, secondaryTransport, finalSec))
                    .subscribe(data -> onPrimaryVerified((CheckConnectionReceivedData) data),
                            e -> onPrimaryError(e));
        }

        // The network wait is no longer needed once a connected network was seen.
        if (networkWaitSub != null) {
            networkWaitSub.dispose();
        }
    }

    private void fallbackPrimary(Connection.Transport primaryTransport,
                                 Connection.Transport secondaryTransport, Single<?> finalSec)
            throws Exception {
        checkSecondary(primaryTransport, secondaryTransport, finalSec);
    }

    private void onPrimaryVerified(CheckConnectionReceivedData data) throws Exception {
        view.showPrimaryCheckResult(true);
    }

    private void onPrimaryError(Throwable e) throws Exception {
        view.showPrimaryCheckResult(false);
    }

    private void onPrimaryFailed(Connection.Transport primaryTransport,
                                 Connection.Transport secondaryTransport, Single<?> finalSec,
                                 Throwable error) throws Exception {
        checkSecondary(primaryTransport, secondaryTransport, finalSec);
        view.showPrimaryCheckResult(false);
        if (networkWaitSub != null) {
            networkWaitSub.dispose();
        }
    }

    private void checkSecondary(Connection.Transport primaryTransport,
                                Connection.Transport secondaryTransport,
                                Single<?> observable) {
        // A null Single means no secondary address was given.
        if (observable != null) {
            // The secondary may use another transport, so that transport is requested and its own
            // network wait runs.
            serverHandler.enableWifi(secondaryTransport);
            secondaryCheckSub = awaitNetwork(secondaryTransport).subscribe(
                    (Consumer<Boolean>) online -> onSecondaryReady(observable, primaryTransport, online),
                    error -> onSecondaryFailed(primaryTransport, error));
        } else {
            useWifi(primaryTransport);
        }
    }

    private void onSecondaryReady(Single<?> observable, Connection.Transport primaryTransport,
                                  Boolean online) throws Exception {
        if (primaryRetrySub == null) {
            primaryRetrySub = observable.timeout(15L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(() -> fallbackSecondary(primaryTransport))
                    .subscribe(data -> onSecondaryVerified(data),
                            e -> onSecondaryError(e));
        }

        if (secondaryCheckSub != null) {
            secondaryCheckSub.dispose();
        }
    }

    private void fallbackSecondary(Connection.Transport primaryTransport) throws Exception {
        useWifi(primaryTransport);
    }

    private void onSecondaryVerified(Object data) throws Exception {
        view.showSecondaryCheckResult(true);
    }

    private void onSecondaryError(Throwable e) throws Exception {
        view.showSecondaryCheckResult(false);
    }

    private void onSecondaryFailed(Connection.Transport primaryTransport, Throwable error)
            throws Exception {
        // A failed wait for the secondary network still restores the primary transport and the
        // verify button.
        useWifi(primaryTransport);
        view.showSecondaryCheckResult(false);
        if (secondaryCheckSub != null) {
            secondaryCheckSub.dispose();
        }
    }

    private Observable<Boolean> awaitNetwork(Connection.Transport transport) {
        // DEFAULT needs no specific network, so it reports ready at once. Otherwise the network is
        // polled every second and only connected results pass; with none inside 20 seconds the
        // timeout errors, which callers treat as a failed check. E.g. Wi-Fi that connects after 3
        // s passes on the third tick.
        if (transport.equals(Connection.Transport.DEFAULT)) {
            return Observable.just(true).observeOn(AndroidSchedulers.mainThread());
        }

        return Observable.interval(1L, TimeUnit.SECONDS).timeInterval()
                .flatMap(tick -> checkNetwork(transport, tick), false)
                .filter((Predicate<Boolean>) connected -> connected)
                .timeout(20L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread());
    }

    // Emits whether the active network is connected and of the type the transport asks for.
    private ObservableSource<Boolean> checkNetwork(Connection.Transport transport, Timed tick) throws Exception {
        WakeLockManager manager = networkManager;
        // Any transport other than MOBILE, DEFAULT included, expects Wi-Fi; a missing connectivity
        // service or no active network counts as not connected.
        int expectedType = transport.equals(Connection.Transport.MOBILE)
                ? ConnectivityManager.TYPE_MOBILE
                : ConnectivityManager.TYPE_WIFI;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) manager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (connectivityManager != null) {
            info = connectivityManager.getActiveNetworkInfo();
        }
        return Observable.just(info != null && info.getType() == expectedType && info.isConnected());
    }

    private void useWifi(Connection.Transport transport) {
        // Ends every verify branch: requests the primary transport again and lets the user verify
        // again.
        serverHandler.enableWifi(transport);
        view.setVerifyButtonEnabled(true);
    }

    @Override public void onSaveClicked() {
        // Leaves the screen without storing anything; the fragment's cancel button calls this.
        view.closeScreen();
        sessionManager.navigateToLogin();
    }

    @Override public void saveConnectionSettings(String phoneNbr, String phoneName,
                                                 String primaryAddress,
                                                 String primaryPort,
                                                 Connection.Transport primaryTransport,
                                                 String secondaryAddress, String secondaryPort,
                                                 Connection.Transport secondaryTransport) {

        if (validateFields(phoneNbr, primaryAddress, primaryPort, secondaryAddress, secondaryPort)) {
            // An empty or unparsable secondary port is stored as 10000: "" gives 10000, "4000"
            // gives 4000. The primary port has already passed validateFields.
            int port = TextUtils.isEmpty(secondaryPort) || isInvalidPort(secondaryPort)
                    ? 10000
                    : Integer.parseInt(secondaryPort);

            // The primary port is parsed with Integer.valueOf, which validateFields has already
            // shown to succeed.
            settings.setConnectionSettings(phoneName, phoneNbr, primaryAddress,
                    Integer.valueOf(primaryPort), primaryTransport, secondaryAddress, port,
                    secondaryTransport);

            String first = UrlUtil.createCompleteAddress(primaryAddress, primaryPort);

            // Registration with the primary server happens before the external check, and any
            // value it returns is not used.
            serverHandler.registerPhone(first, primaryTransport, phoneNbr);

            // Asks the primary server whether the user logs in externally; no answer within 10
            // seconds ends in the error path.
            Single externalCheck = serverHandler.checkIsExternal(first, primaryTransport, true)
                    .timeout(10L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread());
            // The done button is disabled, with the progress bar shown, while the check runs and
            // re-enabled after it ends.
            Consumer onSubscribe = (Consumer<Disposable>) sub -> onExternalCheckStarted(sub);
            externalCheckSub = externalCheck.doOnSubscribe(onSubscribe)
                    .doAfterTerminate(() -> onExternalCheckDone())
                    .subscribe(result -> onExternalResult((IsExternalReceivedData) result),
                            e -> onExternalError((Throwable) e));
        }
    }

    private void onExternalCheckStarted(Disposable sub) throws Exception {
        view.setDoneButtonEnabled(false);
    }

    private void onExternalCheckDone() throws Exception {
        view.setDoneButtonEnabled(true);
    }

    private void onExternalResult(IsExternalReceivedData result) throws Exception {
        // A reply stores its isExternalAuth flag, while an error or timeout stores false instead;
        // both go on to login.
        settings.setUserIsExternal(result.isExternalAuth);
        completeLogin();
    }

    private void onExternalError(Throwable e) throws Exception {
        settings.setUserIsExternal(false);
        completeLogin();
    }

    private void completeLogin() {
        sessionManager.navigateToLogin();
        // Also stops any network wait left over from a verify.
        if (networkWaitSub != null) {
            networkWaitSub.dispose();
        }
    }

    private boolean validateFields(String phoneNbr, String primaryAddress, String primaryPort,
                                   String secondAddress, String secondPort) {
        // All marks are reset first so a field fixed since the last attempt loses its red outline.
        view.markPhoneNumberValid(true);
        view.markPrimaryAddressValid(true);
        view.markPrimaryPortValid(true);
        view.markSecondaryAddressValid(true);
        view.markSecondaryPortValid(true);

        // Checks run in form order and stop at the first failure, so one field is marked and one
        // error shown at a time.
        if (isInvalidPhoneNumber(phoneNbr)) {
            view.markPhoneNumberValid(false);
            return false;
        }
        if (isInvalidUrl(primaryAddress)) {
            view.markPrimaryAddressValid(false);
            return false;
        }
        if (isInvalidPort(primaryPort)) {
            view.markPrimaryPortValid(false);
            return false;
        }
        // The secondary server is optional: with an empty address its port is not checked at all.
        if (!TextUtils.isEmpty(secondAddress)) {
            if (isInvalidUrl(secondAddress)) {
                view.markSecondaryAddressValid(false);
                return false;
            }
            if (isInvalidPort(secondPort)) {
                view.markSecondaryPortValid(false);
                return false;
            }
        }
        return true;
    }

    private static boolean isInvalidPhoneNumber(String phoneNbr) {
        // Blank or whitespace-only input fails first. Otherwise the whole string must be an
        // optional leading + and then digits: "+46701234567" passes, "070-123" fails, and " 0701"
        // fails because the match uses the untrimmed text.
        if (TextUtils.isEmpty(phoneNbr.trim())) {
            return true;
        }

        return !phoneNbr.matches("\\+?\\d+");
    }

    private static boolean isInvalidUrl(String address) {
        return !UrlUtil.isUrl(address);
    }

    private static boolean isInvalidPort(String port) {
        // Valid means non-empty and accepted by Integer.valueOf: "8080" passes, while "", "80a"
        // and a number too large for an int fail.
        boolean hasPort = !port.isEmpty();

        if (hasPort) {
            try {
                //noinspection ResultOfMethodCallIgnored
                Integer.valueOf(port);
            } catch (NumberFormatException e) {
                hasPort = false;
            }
        }
        return !hasPort;
    }
}
