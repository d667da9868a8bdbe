/*
 * Manages the app's sessions with one or more remote servers. It builds a Connection for each
 * configured server, reacts to each connection's state stream by logging in, and queues requests
 * through a single ActionExecutor once one is started. Login and restore feed three
 * BehaviorSubjects (login result, push token and selected department); whenever any of them
 * changes, their combined latest values trigger department and token registration. On HTTP 404,
 * pings fall back from pushed to v2 to v1 actions, and ping replies or pushes can switch the
 * device between Wi-Fi and mobile data by turning Wi-Fi on or off. The expected order is login or
 * restoreSession, then subscribing to executor, then adding actions; logout and finalCleanUp stop
 * the executor and tear the connections down.
 */
package se.dravavia.tesapp.tesrest;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import timber.log.Timber;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.exceptions.CompositeException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.HttpException;

import se.dravavia.tesapp.tesrest.actionhandler.ActionExecutor;
import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.actionhandler.SessionExpired;
import se.dravavia.tesapp.tesrest.actionhandler.actions.PingDm80Action;
import se.dravavia.tesapp.tesrest.actionhandler.actions.PingDm80v2Action;
import se.dravavia.tesapp.tesrest.actionhandler.actions.PingPushedAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.PingScheduledAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.RegisterDepartmentActionV1;
import se.dravavia.tesapp.tesrest.actionhandler.actions.RegisterDepartmentActionV2;
import se.dravavia.tesapp.tesrest.actionhandler.actions.RegisterTokenAction;
import se.dravavia.tesapp.tesrest.model.actiondata.connection.CheckConnectionReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.connection.IsExternalReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.department.RegisterDepartmentSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.ChangePasswordReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.ChangePasswordSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.phone.RegisterPhoneSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.token.RegisterTokenSentData;
import se.dravavia.tesapp.tesrest.model.generaldata.RegisterDepartmentDto;
import se.dravavia.tesapp.tesrest.persistence.PersisterFactory;
import se.dravavia.tesapp.tesrest.rxjavautils.SkipErrorOperatorUtil;
import se.dravavia.tesapp.tesrest.tes.SchedulePingListener;
import se.dravavia.tesapp.tesrest.tes.TesService;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionConfiguration;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionStateHandler;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionWithServiceState;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.HasService;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.LoggedIn;

@ApplicationScope
public class ServerHandler {
    /**
     * Per-item timeout for the state streams of throwaway connections: each new state must arrive
     * within 10 seconds of the previous one, or the stream fails with a TimeoutException.
     */
    private static final long PING_TIMEOUT_SECONDS = 10;
    /**
     * Holds one entry per server connection, paired with the subscription that routes its state
     * changes to actOnConnectionStateChange. The list is copy-on-write, so iterations work on a
     * fixed snapshot while setConnectionsToLogin or cleanUpAllConnection rewrite it.
     */
    private List<Pair<Connection, Disposable>> mConnectionList;
    /**
     * Holds the latest push token; together with mLoginSubject and mDepartmentSubject it gates
     * registration, and setupSubjectsForLogin replaces each of them with an empty subject.
     */
    private BehaviorSubject<String> mTokenSubject;
    /**
     * Holds the latest login result; an error pushed here by failLogin ends the subject and is
     * replayed to any later subscriber, such as the Single from login.
     */
    private BehaviorSubject<LoginReceivedData> mLoginSubject;
    /**
     * Pair from setSelectedDepartment: its first element ends up as the department number and
     * action key, its second as the RegisterDepartmentActionV2 name.
     */
    private BehaviorSubject<Pair<String, String>> mDepartmentSubject;
    /**
     * Receives each RegisterDepartmentDto from sendRegisterDepartment; it is replaced on every
     * setSelectedDepartment call, so a caller only sees replies that arrive after its own
     * selection.
     */
    private BehaviorSubject<RegisterDepartmentDto> mDepartmentResponseSubject;
    /**
     * Non-null only between login or loginExternally and clearLocalFieldsOfServerhandler;
     * actOnConnectionStateChange starts a credential login only while it is set.
     */
    private LoginSentData mLoginData;
    /**
     * Set from the login reply or by restoreSession, and used to pick the persister when the
     * executor starts.
     */
    private String mPersonnelId;
    private AlarmConnectionMonitor mAlarmConnectionMonitor;
    /**
     * Non-null while an executor runs; addAction and addActionMaybe queue actions only while it is
     * set, and restoreSession and startExecutor check it first.
     */
    private ActionExecutor mCurrentExecutor;
    /**
     * Created only when more than one connection exists at executor start; pushReceived restarts
     * its timeout.
     */
    private NetworkChecker mNetworkChecker;
    private final WifiManager mWifiManager;
    private SchedulePingListener mSchedulePingListener;
    /**
     * Kept so that a repeated registerPhone call disposes the earlier request first.
     */
    private Disposable mRegisterPhoneSubscription;
    /**
     * Network toggles started during login when both transports are configured; a successful login
     * disposes them.
     */
    private Disposable mLoginMobileSubscription;
    private Disposable mLoginWifiSubscription;
    /**
     * The combineLatest subscription that sends registrations; it is disposed and rebuilt whenever
     * the subjects are set up.
     */
    private Disposable mLoginSubscription;
    /**
     * In seconds, 20 unless changed; this class only stores it.
     */
    private int mKeepAliveInterval;
    private final String mUserAgent;
    private final Context mContext;

    /**
     * Seconds the login Single waits for the first login result.
     */
    private static final long LOGIN_UI_TIMEOUT = 60;

    /**
     * All four subjects start empty, so nothing is registered until login or restoreSession feeds
     * them; the WifiManager comes from the application context.
     */
    public ServerHandler(final Context context, final String userAgent) {
        super();
        mKeepAliveInterval = 20;
        mConnectionList = new CopyOnWriteArrayList<>();
        mContext = context;
        mUserAgent = userAgent;
        mAlarmConnectionMonitor = new AlarmConnectionMonitor();
        mTokenSubject = BehaviorSubject.create();
        mLoginSubject = BehaviorSubject.create();
        mDepartmentSubject = BehaviorSubject.create();
        mDepartmentResponseSubject = BehaviorSubject.create();
        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Nothing is sent until each of the three subjects has emitted at least once; after that,
     * every new value on any one of them sends the department and token again, using the latest
     * values of the other two. The login value only gates sending and is not passed on.
     */
    private void setupRegisterTokenAndRegisterDepartment() {
        //Disposes the previous subscription before a new one is created
        if (mLoginSubscription != null) {
            mLoginSubscription.dispose();
        }
        // An error on any of the three subjects, such as the one failLogin sends, ends this
        // subscription until it is rebuilt.
        mLoginSubscription = Observable.combineLatest(mLoginSubject, mTokenSubject, mDepartmentSubject,
                (loginData, token, departmentNumberAndGuid) -> new Pair<>(token, departmentNumberAndGuid))
                .subscribe(pairTokenAndflowableDepartmentNumber -> {
                    // Trace for setSelectedDepartment(A, B): uuid is A and departmentNumber is B,
                    // so sendFcmTokenAndDepartment receives A as its departmentNumber and B as its
                    // departmentGuid.
                    final Pair<String, String> departmentNumberAndGuid = pairTokenAndflowableDepartmentNumber.second;
                    final String uuid = departmentNumberAndGuid.first;
                    final String departmentNumber = departmentNumberAndGuid.second;
                    sendFcmTokenAndDepartment(pairTokenAndflowableDepartmentNumber.first, uuid, departmentNumber);
                }, throwable -> {
                    //Errors are ignored
                });
    }

    /**
     * Department registration is always attempted, while token registration needs a non-empty
     * token, because setFcmToken lets an empty string through. Both requests use isFromUser false,
     * so they fail with SessionExpired when no executor runs and SkipErrorOperatorUtil.showError()
     * is true.
     */
    public void sendFcmTokenAndDepartment(final String fcmToken,
                                     final String departmentNumber,
                                     final String departmentGuid) {
        // Argument order matters: departmentGuid becomes the action name, and departmentNumber
        // becomes the sent data and the action key.
        sendRegisterDepartment(departmentGuid, departmentNumber);
        if (!TextUtils.isEmpty(fcmToken)) {
            sendRegisterToken(fcmToken, departmentNumber);
        }else{
            Timber.e("Could not send register token because token is empty");
        }
    }

    /**
     * On a 404 from the V2 action, handleRegDepartmentError falls back to
     * RegisterDepartmentActionV1, and any other error is reported as a connection failure.
     * Successful replies go to whichever mDepartmentResponseSubject is current when they arrive.
     */
    private void sendRegisterDepartment(final String departmentGuid, final String departmentNumber) {
        RegisterDepartmentActionV2 registerDepartmentAction = new RegisterDepartmentActionV2();
        RegisterDepartmentSentData departmentSentData = new RegisterDepartmentSentData(departmentNumber,
                new Date());
        registerDepartmentAction.setRegisterDepartmentName(departmentGuid);
        registerDepartmentAction.setRegisterDepartmentSentData(departmentSentData);
        addAction(registerDepartmentAction, departmentNumber, false)
                .subscribe(registerDepartmentRawDto -> {
                    mDepartmentResponseSubject.onNext(registerDepartmentRawDto);
                }, throwable -> {
                    handleRegDepartmentError(throwable, departmentNumber);
                });
    }

    /**
     * The second argument only sets the action's department key; the platform name sent with the
     * token is fixed, and any outcome is only logged.
     */
    private void sendRegisterToken(String fcmToken, final String departmentGuid) {
        final RegisterTokenAction registerTokenAction = new RegisterTokenAction();
        registerTokenAction.setRegisterTokenSentData(new RegisterTokenSentData("android", fcmToken));
        addAction(registerTokenAction, departmentGuid, false).subscribe(responseBody -> {
            Timber.d("Registered token: %s", fcmToken);
        }, throwable -> {
            Timber.e("Failed registering token: %s", fcmToken);
        });
    }

    /**
     * The following logic implements the decision tree for what parts of the connection process to run.
     */
    private synchronized void actOnConnectionStateChange(final ConnectionState connectionState,
                                                         final Connection connection,
                                                         final LoginReceivedData receivedData,
                                                         final boolean isPushConnection) {
        // Synchronized, so state changes from several connections walk this tree one at a time.
        // Connected with a service: a logged-in state lets a running executor retry through
        // restoreFailed, and a state not yet logged in starts a login only while mLoginData is
        // set. Connected without a service does nothing; any other remote state reports no
        // connectivity, together with whether airplane mode is on.
        if (connectionState.getConnectionToRemoteState() == Connection.ConnectionToRemoteState.CONNECTED) {
            if (connectionState instanceof HasService) {
                if (connectionState instanceof LoggedIn) {
                    if (mCurrentExecutor != null) {
                        restoreFailed();
                    }
                } else if (mLoginData != null) {
                    // A login result handed in by loginExternally is forwarded to the server
                    // instead of the stored credentials; the receivedData captured in
                    // setConnectionsToLogin decides the branch.
                    if (receivedData != null) {
                        // Each success records the personnel ID and pushes the result into
                        // mLoginSubject, so with several connections the subject can receive
                        // several results; login keeps only the first.
                        connection.loginExternally(receivedData).doOnNext(loginReceivedData ->
                                mPersonnelId = loginReceivedData.personnelID).subscribe(this::setLoginReceivedData,
                                        throwable -> {
                                            connection.cleanup();
                                            // A failed login cleans up the connection.
                                            failLogin(throwable);
                                        });
                    } else {
                        connection.login(mLoginData, isPushConnection).doOnNext(loginReceivedData -> mPersonnelId = loginReceivedData.personnelID)
                                .subscribe(this::setLoginReceivedData, throwable -> {
                                    connection.cleanup();
                                    failLogin(throwable);
                                });
                    }
                }
            }
        } else {
            mAlarmConnectionMonitor.failOnNoConnectivity(isOnAirPlaneMode());
        }
    }

    /**
     * The error reaches the login subject only when mLoginSubject.hasObservers() holds. The
     * connections' logins fail on their own threads: only the first error ends the subject.
     */
    private void failLogin(final Throwable throwable) {
        // The combineLatest subscription built in setupRegisterTokenAndRegisterDepartment also
        // observes mLoginSubject, so hasObservers holds while that subscription is live, even if
        // nobody has subscribed to the login Single.
        synchronized (mLoginSubject) {
            if (mLoginSubject.hasObservers()) {
                mLoginSubject.onError(throwable);
            }
        }
    }

    /**
     * Reads the global airplane-mode flag and treats an absent setting as off.
     */
    private boolean isOnAirPlaneMode() {
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Rebuilds a session from saved data without touching mLoginData, so connections that are not
     * yet logged in only log in if a credential login is still pending. Values are pushed into the
     * existing subjects before the combined subscription is rebuilt; because BehaviorSubjects
     * replay their latest value, registration is sent at once when all three hold values.
     * loginReceivedData must be non-null, since RxJava 2 subjects reject null items.
     */
    public synchronized Completable restoreSession(final List<ConnectionState> connectionManagedStates,
                                                   final boolean isPushConnection,
                                                   final String personnelId, final String fcmToken, final LoginReceivedData loginReceivedData,
                                                   final String departmentNumber, final String departmentGuid) {
        // The executor check comes first, before any field or subject is touched.
        Preconditions.isNull(mCurrentExecutor, "currentExecutor");
        mPersonnelId = personnelId;
        setFcmToken(fcmToken);
        setLoginReceivedData(loginReceivedData);
        // departmentNumber goes first because setSelectedDepartment uses its first argument as the
        // department number and action key; the response subject it returns is not used here.
        setSelectedDepartment(departmentNumber, departmentGuid);
        try {
            setupRegisterTokenAndRegisterDepartment();
            // receivedData is null, so connections that reach their service without being logged
            // in take the stored-credentials path.
            setConnectionsToLogin(connectionManagedStates, null, isPushConnection);
        } catch (Connection.BaseUrlInvalidException e) {
            // An invalid base URL is handed back through Completable.error instead of being thrown.
            // Connections created before the bad one stay in the list.
            return Completable.error(e);
        }
        return Completable.complete();
    }

    private void setConnectionsToLogin(final List<ConnectionState> connectionStates,
                                       final LoginReceivedData receivedData,
                                       final boolean isPushConnection) throws Connection.BaseUrlInvalidException {
        // Replaces every entry in mConnectionList on the calling thread, so an invalid base URL
        // reaches the caller's catch. Each new connection's state changes are routed to
        // actOnConnectionStateChange with the receivedData and push flag captured here.
        Observable.just(mConnectionList).doOnNext(pairs -> {
            // Each old state subscription is disposed before its connection is cleaned up, so
            // teardown states no longer reach actOnConnectionStateChange.
            for (Pair<Connection, Disposable> oldPair : pairs) {
                oldPair.second.dispose();
                oldPair.first.cleanup();
            }
            pairs.clear();
            for (ConnectionState connectionManagedState : connectionStates) {
                try {
                    final Connection connection = new Connection(connectionManagedState, mContext);
                    final Disposable disposable = connection.getConnectionStateObservable().subscribe(connectionStateConnectionPair ->
                            actOnConnectionStateChange(connectionStateConnectionPair.first, connectionStateConnectionPair.second,
                                    receivedData, isPushConnection));
                    pairs.add(new Pair<>(connection, disposable));
                } catch (final Connection.BaseUrlInvalidException e) {
                    throw e;
                }
            }
        }).blockingLast();
    }

    /**
     * Maps each configuration to its initial state through ConnectionStateHandler and keeps the
     * order; an empty list gives an empty list.
     */
    private List<ConnectionState> createStatesFromConfigurations(final List<ConnectionConfiguration> connectionConfigurations) {
        final List<ConnectionState> connectionStates = new ArrayList<>();

        for (final ConnectionConfiguration connectionConfiguration : connectionConfigurations) {
            connectionStates.add(ConnectionStateHandler.INSTANCE.nextState(connectionConfiguration));
        }

        return connectionStates;
    }

    /**
     * True when at least one configuration uses WIFI; evaluated synchronously over the whole list.
     */
    private boolean hasWifiTransport(final List<ConnectionConfiguration> connectionConfigurations) {
        return Observable.fromIterable(connectionConfigurations).filter(connectionConfiguration -> connectionConfiguration.getTransport() == Connection.Transport.WIFI)
                .toList().blockingGet().size() > 0;
    }

    /**
     * True when at least one configuration uses MOBILE, evaluated the same way.
     */
    private boolean hasMobileTransport(final List<ConnectionConfiguration> connectionConfigurations) {
        return Observable.fromIterable(connectionConfigurations).filter(connectionConfiguration -> connectionConfiguration.getTransport() == Connection.Transport.MOBILE)
                .toList().blockingGet().size() > 0;
    }

    /**
     * Snapshots the current connections in list order and delegates, so the overload's doFinally
     * also cleans up these live session connections once the request ends.
     */
    public Single<ChangePasswordReceivedData> changePassword(final ChangePasswordSentData changePasswordSentData) {
        final List<Connection> connections = new ArrayList<>();
        for (final Pair<Connection, Disposable> connectionPair : mConnectionList) {
            connections.add(connectionPair.first);
        }
        return changePassword(connections, changePasswordSentData);
    }

    /**
     * Does the same as changePassword but with a provided list of connections.
     */
    public Single<ChangePasswordReceivedData> changePassword(final List<Connection> connectionList, final ChangePasswordSentData changePasswordSentData) {
        // The first connection is tried first, on the computation scheduler. An empty list throws
        // IndexOutOfBoundsException at call time, and the cast requires each connection used to
        // currently have a service state.
        final Single<ChangePasswordReceivedData> firstRequest = ((HasService) connectionList.get(0).getConnectionState()).getTesService().changePassword(changePasswordSentData).subscribeOn(Schedulers.computation());
        // Any error from the first request falls back to the second connection once; a third or
        // later connection is never tried, and with a single connection the first request's error
        // is passed on.
        final Function<Throwable, SingleSource<ChangePasswordReceivedData>> resumeFunctionInCaseOfError = throwable -> {
            if (connectionList.size() > 1) {
                return ((HasService) connectionList.get(1).getConnectionState()).getTesService().changePassword(changePasswordSentData);
            } else {
                return Single.error(throwable);
            }
        };
        // doFinally runs on success, error or disposal and cleans up every connection in the list,
        // not just the ones used.
        return firstRequest.onErrorResumeNext(resumeFunctionInCaseOfError).doFinally(() -> {
            for (Connection connection : connectionList) {
                connection.cleanup();
            }
        });
    }

    /**
     * Login with a timeout.
     */
    public Single<LoginReceivedData> login(final List<ConnectionConfiguration> connectionConfigurations, final LoginSentData loginSentData, final boolean isPushConnection) {
        // Stored before the connections are created, because their first connected-with-service
        // state reads it to decide whether to log in.
        mLoginData = loginSentData;

        try {
            setupSubjectsForLogin(connectionConfigurations, null, isPushConnection);
            // Taken from the new subject created by setupSubjectsForLogin; being a
            // BehaviorSubject, it replays a result or error that came before subscription.
            final Maybe<LoginReceivedData> firstLoginReceivedData = mLoginSubject.firstElement();
            final TimeUnit unit = TimeUnit.SECONDS;
            final Scheduler scheduler = Schedulers.computation();
            // Math.max keeps the delay non-negative; with LOGIN_UI_TIMEOUT at 60 this is a
            // 60-second timer on the computation scheduler, starting when the returned Single is
            // subscribed.
            final Maybe timeoutIndicator = Maybe.timer(Math.max(0L, LOGIN_UI_TIMEOUT), unit, scheduler);
            // With no fallback source, the timeout fails with a TimeoutException after
            // LOGIN_UI_TIMEOUT seconds. On the login result, the Wi-Fi/mobile switching
            // subscriptions from setupSubjectsForLogin are disposed so no toggle happens after
            // login.
            final Maybe loginWithTimeout = firstLoginReceivedData.timeout(timeoutIndicator).doOnSuccess(loginReceivedData -> {
                if (mLoginMobileSubscription != null) {
                    mLoginMobileSubscription.dispose();
                }
                if (mLoginWifiSubscription != null) {
                    mLoginWifiSubscription.dispose();
                }
            });
            // toSingle turns a completion without a value into a NoSuchElementException.
            return loginWithTimeout.toSingle();
        }catch (Connection.BaseUrlInvalidException e){
            return Single.error(e);
        }
    }

    /**
     * Installs a login result obtained elsewhere: the connections forward it with loginExternally
     * when they connect, and the result is pushed into mLoginSubject at once, so the returned
     * Single succeeds without waiting for any server. receivedData must be non-null, as its
     * personnelID is read after setup.
     */
    public Single<LoginReceivedData> loginExternally(final List<ConnectionConfiguration> connectionConfigurations,
                                                     final LoginSentData loginSentData, final LoginReceivedData receivedData,
                                                     boolean isPushConnection) {
        mLoginData = loginSentData;
        try {
            setupSubjectsForLogin(connectionConfigurations, receivedData, isPushConnection);
            mPersonnelId = receivedData.personnelID;
            // Pushed after setupSubjectsForLogin, so it lands in the fresh login subject rather
            // than in the replaced one.
            setLoginReceivedData(receivedData);
            return Single.just(receivedData);
        }catch (Connection.BaseUrlInvalidException e){
            return Single.error(e);
        }
    }

    /**
     * Replaces the login, department and token subjects with empty ones, so after a login the
     * token and department must be set again before anything is registered;
     * mDepartmentResponseSubject is left alone. The combined subscription is rebuilt on the new
     * subjects before the connections are created, so their login results are already observed.
     */
    private void setupSubjectsForLogin(final List<ConnectionConfiguration> connectionConfigurations, final LoginReceivedData receivedData, final boolean isPushConnection) {
        final List<ConnectionState> connectionManagedStates = createStatesFromConfigurations(connectionConfigurations);
        mLoginSubject = BehaviorSubject.create();
        mDepartmentSubject = BehaviorSubject.create();
        mTokenSubject = BehaviorSubject.create();
        setupRegisterTokenAndRegisterDepartment();
        setConnectionsToLogin(connectionManagedStates, receivedData, isPushConnection);
        // With both transports configured, Wi-Fi is turned on now, off at 30 seconds to try mobile
        // data, and on again at 60 seconds, unless a successful login disposes the timers first.
        // Example: with no login by 30 s Wi-Fi goes off, and a login at 45 s leaves it off.
        // Without any WIFI or MOBILE configuration, the network state is not touched.
        if (hasWifiTransport(connectionConfigurations) && hasMobileTransport(connectionConfigurations)) {
            setNetworkStateToMobileOnly(false);

            mLoginMobileSubscription = Observable.timer(30, TimeUnit.SECONDS).subscribe(aLong -> setNetworkStateToMobileOnly(true), throwable -> {
            });
            mLoginWifiSubscription = Observable.timer(60, TimeUnit.SECONDS).subscribe(aLong -> setNetworkStateToMobileOnly(false), throwable -> {
            });
        } else if (hasWifiTransport(connectionConfigurations)) {
            setNetworkStateToMobileOnly(false);
        } else if (hasMobileTransport(connectionConfigurations)) {
            //Only mobile connection, ensure mobile connection is enabled
            setNetworkStateToMobileOnly(true);
        }
    }

    /**
     * Works on a copy of the list delivered on the io scheduler. Every state subscription is
     * disposed, then only connections whose state is both LoggedIn and ConnectionWithServiceState
     * send a logout. doFinally cleans up and clears all connections whether the logouts complete,
     * fail or are disposed, and ignoreElements drops the replies so that only completion or the
     * first error is reported.
     */
    private Completable logoutConnections() {
        return getConnectionsIfTheyExist().doOnNext(connectionPair -> {
                    connectionPair.second.dispose();
                }).map(connectionPair -> connectionPair.first)

                .filter(connection -> connection.getConnectionState() instanceof LoggedIn)
                .filter(connection -> connection.getConnectionState() instanceof ConnectionWithServiceState)
                .flatMap(connection -> {
                    return connection.logout();
                })
                .doFinally(() -> {

                    cleanUpAllConnection();
                })

                .ignoreElements();
    }

    /**
     * Asynchronous: the list is delivered on the io scheduler, so cleanup and clearing happen
     * after this method returns and act on the live list, including entries added in between.
     */
    private void cleanUpAllConnection() {
        getConnectionList().subscribe(connectionPairs -> {
            for (Pair<Connection, Disposable> connectionPair : connectionPairs) {
                connectionPair.first.cleanup();
            }
            connectionPairs.clear();
        });
    }

    public Completable logout() {
        // doLogout runs only when the returned Completable is subscribed, and is subscribed on the
        // scheduler from AndroidSchedulers.mainThread().
        final Completable deferredLogout = Completable.defer(this::doLogout);
        final Scheduler scheduler = AndroidSchedulers.mainThread();
        return deferredLogout.subscribeOn(scheduler);
    }

    /**
     * Deferred, so each subscription calls startExecutor again. mPersonnelId must already be set
     * by login, loginExternally or restoreSession, because it selects the persister.
     */
    public Flowable executor(final PersisterFactory persisterFactory, final AlarmConnectionMonitor.ConnectionListener connectionListener) {
        return Flowable.defer(() -> startExecutor(persisterFactory, connectionListener));
    }

    private synchronized Flowable startExecutor(final PersisterFactory persisterFactory, AlarmConnectionMonitor.ConnectionListener connectionListener) {
        // Checked before the listener or executor is replaced.
        Preconditions.isNull(mCurrentExecutor, "Already started, executor");

        mAlarmConnectionMonitor.setListener(connectionListener);
        mCurrentExecutor = new ActionExecutor(this, persisterFactory.getPersister(mPersonnelId), mAlarmConnectionMonitor);

        // Example: one configured connection gives no NetworkChecker, while two give one, created
        // once and kept until clearLocalFieldsOfServerhandler disposes it.
        if (mNetworkChecker == null && mConnectionList.size() > 1) {
            //Only start network checker if there is more than one connection
            mNetworkChecker = new NetworkChecker(this);
            mNetworkChecker.restartPushTimeout();
        }

        return mCurrentExecutor.asFlowable();
    }

    /**
     * Fields are cleared first, so the executor is stopped and addAction stops queuing before any
     * logout request is sent.
     */
    private synchronized Completable doLogout() {
        clearLocalFieldsOfServerhandler();
        return logoutConnections();
    }

    /**
     * Ends the session locally: unlike logout, no logout request is sent, and the connections are
     * only cleaned up on the io scheduler.
     */
    public void finalCleanUp() {
        clearLocalFieldsOfServerhandler();
        cleanUpAllConnection();
    }

    /**
     * Drops the listener first so the monitor no longer reports to it, then forgets the
     * credentials and stops and releases the executor and the network checker. Each release is
     * guarded by a null check, so repeated calls are harmless.
     */
    private void clearLocalFieldsOfServerhandler() {
        mAlarmConnectionMonitor.setListener(null);
        mLoginData = null;
        mPersonnelId = null;
        if (mCurrentExecutor != null) {
            mCurrentExecutor.stop();
            mCurrentExecutor = null;
        }

        if (mNetworkChecker != null) {
            mNetworkChecker.dispose();
            mNetworkChecker = null;
        }
    }

    /**
     * The personnelId argument is stored as the action's department GUID. Without an executor, a
     * non-user action fails with SessionExpired when SkipErrorOperatorUtil.showError() is true;
     * otherwise the action's own observable is returned without being queued. With an executor,
     * the action is queued at call time, before anyone subscribes.
     */
    public <T> Observable<T> addAction(final BaseAction<T> action, final String personnelId, final boolean isFromUser) {
        action.setDepartmentGuid(personnelId);
        if (mCurrentExecutor == null) {
            if (!isFromUser && SkipErrorOperatorUtil.showError()) {
                return Observable.error(new SessionExpired());
            }
        } else {
            mCurrentExecutor.add(action);
        }

        return action.asObservable(isFromUser);
    }

    /**
     * Treats the action as coming from the user (isFromUser true), so the SessionExpired shortcut
     * is never taken.
     */
    public <T> Observable<T> addAction(final BaseAction<T> action, final String personnelId) {
        return addAction(action, personnelId, true);
    }

    /**
     * Follows the same rules as addAction but returns the action's asSingle result as a Maybe;
     * queuing also happens at call time.
     */
    public <T> Maybe<T> addActionMaybe(final BaseAction<T> action, final String personnelId, final boolean isFromUser) {
        action.setDepartmentGuid(personnelId);
        if (mCurrentExecutor == null) {
            if (!isFromUser && SkipErrorOperatorUtil.showError()) {
                return Maybe.error(new SessionExpired());
            }
        } else {
            mCurrentExecutor.add(action);
        }
        return action.asSingle(isFromUser);
    }

    public <T> Maybe<T> addActionMaybe(final BaseAction<T> action, final String personnelId) {
        return addActionMaybe(action, personnelId, true);
    }

    /**
     * Expects a running executor; actOnConnectionStateChange only calls it after checking
     * mCurrentExecutor.
     */
    public void restoreFailed() {
        mCurrentExecutor.restoreFailed();
    }

    /**
     * Blocks until the io-scheduler pass finishes, and throws NoConnectionsException at once when
     * no connection exists. Keeps only logged-in states whose DM80 UUID equals uuid, so uuid must
     * be non-null for the equals call.
     */
    public List<ConnectionState> getConnectionsWithUuid(final String uuid) {
        return getConnections().map(connectionPair -> connectionPair.first)
                .flatMap(connection -> Observable.just(connection.getConnectionState()), false)
                .filter(omniVtpConnectionState -> omniVtpConnectionState instanceof LoggedIn)
                .filter(omniVtpConnectionState -> uuid.equals(((LoggedIn) omniVtpConnectionState).getDM80Uuid()))
                .toList().blockingGet();
    }

    /**
     * Collects one current state per connection in the same blocking way, without filtering.
     */
    public List<ConnectionState> getDataForAllConnections() {
        return getConnections().map(connectionPair -> connectionPair.first)
                .flatMap(connection -> Observable.just(connection.getConnectionState()), false)
                .toList().blockingGet();
    }

    /**
     * The states from getDataForAllConnections that are both CONNECTED and LoggedIn.
     */
    private List<ConnectionState> getDataForAllActiveConnections() {
        return Observable.fromIterable(getDataForAllConnections())
                .filter(connectionState -> connectionState.getConnectionToRemoteState() == Connection.ConnectionToRemoteState.CONNECTED)
                .filter(connectionState -> connectionState instanceof LoggedIn)
                .toList().blockingGet();
    }

    /**
     * Last step of the fallback chain: any error, including a 404, counts as a connection failure.
     * null is passed as the department GUID, and both subscribe callbacks are empty, so the result
     * is discarded.
     */
    private void pingDm80v1(final String personnelId) {
        addActionMaybe(new PingDm80Action(personnelId), null, false)
                .doOnError(throwable -> {
                    mAlarmConnectionMonitor.connectionFail();
                }).subscribe(data -> { }, throwable -> { });
    }

    /**
     * A reply's networkType may switch the network. A 404 falls back to pingDm80v1, and
     * checkIf404OrHandleConnectionFail reports any other error as a connection failure.
     */
    private void pingDm80v2(final String personnelId) {
        addActionMaybe(new PingDm80v2Action(personnelId), null, false)
                .doOnSuccess(data -> {
                    handleCheckConnection(data);
                }).doOnError(throwable -> {
                    if (checkIf404OrHandleConnectionFail(throwable)) {
                        pingDm80v1(personnelId);
                    }
                }).subscribe(data -> { }, throwable -> { });
    }

    /**
     * Builds one v2 ping per logged-in connection, keyed by its DM80 UUID. Each action is queued
     * as soon as addActionMaybe is called, but the doOnSuccess and doOnError handlers run only
     * once the returned Flowable is subscribed. mergeArrayDelayError lets every ping finish before
     * an error is reported; with no logged-in connection, the Flowable completes empty.
     */
    public Flowable pingV2AllDm80s() {
        List<Maybe> maybes = new ArrayList<>();
        for (Pair<Connection, Disposable> connectionDisposablePair: mConnectionList) {
            if (connectionDisposablePair.first.getConnectionState() instanceof LoggedIn) {
                final String personnelId = ((LoggedIn) connectionDisposablePair.first.getConnectionState()).getDM80Uuid();
                maybes.add(addActionMaybe(new PingDm80v2Action(personnelId), null, false)
                        .doOnSuccess(data -> {
                            handleCheckConnection(data);
                        }).doOnError(throwable -> {
                            if (checkIf404OrHandleConnectionFail(throwable)) {
                                pingDm80v1(personnelId);
                            }
                        })
                );
            }
        }
        return Maybe.mergeArrayDelayError(maybes.toArray(new Maybe[maybes.size()]));
    }

    /**
     * Falls back from the pushed ping to v2 through pingDm80v2 and then to v1. The fallbacks run
     * on their own subscriptions, so the returned Maybe still ends with the pushed ping's 404
     * error.
     */
    public Maybe<CheckConnectionReceivedData> pingFromPushDm80(final String personnelId) {
        return addActionMaybe(new PingPushedAction(personnelId), null, false).doOnSuccess(data -> {
            handleCheckConnection(data);
        }).doOnError(throwable -> {
            if (checkIf404OrHandleConnectionFail(throwable)) {
                pingDm80v2(personnelId);
            }
        });
    }

    /**
     * Works like pingV2AllDm80s with scheduled pings: each reply hands its alarm list and DM80
     * UUID to the listener, when one is set, and its health info to network switching; a 404 falls
     * back to pingDm80v2.
     */
    Flowable pingFromScheduleDm80() {
        List<Maybe> maybes = new ArrayList<>();
        for (Pair<Connection, Disposable> connectionDisposablePair: mConnectionList) {
            if (connectionDisposablePair.first.getConnectionState() instanceof LoggedIn) {
                final String personnelId = ((LoggedIn) connectionDisposablePair.first.getConnectionState()).getDM80Uuid();
                maybes.add(addActionMaybe(new PingScheduledAction(personnelId), null, false)
                        .doOnSuccess(pingScheduledActionDto -> {
                            if (mSchedulePingListener != null) {
                                mSchedulePingListener.gotResponse(pingScheduledActionDto.getAlarmsList(), personnelId);
                            }
                            handleCheckConnection(pingScheduledActionDto.getHealthyInfo());
                        }).doOnError(throwable -> {
                            if (checkIf404OrHandleConnectionFail(throwable)) {
                                pingDm80v2(personnelId);
                            }
                        })
                );
            }
        }
        return Maybe.mergeArrayDelayError(maybes.toArray(new Maybe[maybes.size()]));
    }

    /**
     * For a CompositeException, the distinct HTTP codes of its HttpException causes are collected
     * in order, and only the first one decides. Example: causes 404 then 500 give [404, 500] and
     * true, while 500 then 404 give false. Any other throwable, or a composite without an
     * HttpException, gives false.
     */
    private boolean is404(final Throwable throwable){
        if (throwable instanceof HttpException){
            return ((HttpException)throwable).code() == 404;
        } else if (throwable instanceof CompositeException){
            List<Integer> responseCodes =  Observable.fromIterable(((CompositeException)throwable).getExceptions())
                    .filter(cause -> cause instanceof HttpException)
                    .map(cause -> ((HttpException)cause).code())
                    .distinct()
                    .toList()
                    .blockingGet();
            if (responseCodes.size() > 0){
                return responseCodes.get(0) == 404;
            }
        }
        return false;
    }

    /**
     * Returns true for a 404 so the caller falls back to an older action; for any other error it
     * reports a connection failure and returns false.
     */
    private boolean checkIf404OrHandleConnectionFail(final Throwable throwable) {
        boolean ret = !is404(throwable);
        if (ret) {
            mAlarmConnectionMonitor.connectionFail();
        }
        return !ret;
    }

    /**
     * Acts only on a non-empty networkType; values other than WIFI and MOBILE map to DEFAULT,
     * which switchNetwork ignores.
     */
    private void handleCheckConnection(final CheckConnectionReceivedData checkConnectionReceivedData) {
        if (!TextUtils.isEmpty(checkConnectionReceivedData.networkType)) {
            switchNetwork(getNetworkTransport(checkConnectionReceivedData.networkType));
        }
    }

    /**
     * Switches only to a transport that at least one current connection is configured for.
     * Example: a MOBILE request with only WIFI configurations changes nothing. With no
     * connections, getConfigurations throws NoConnectionsException and nothing happens.
     */
    void switchNetwork(final Connection.Transport transport) {
        if (transport != Connection.Transport.DEFAULT) {
            try {
                final List<ConnectionConfiguration> connectionConfigurations = getConfigurations();
                final boolean setMobileOnly = transport == Connection.Transport.MOBILE;
                if (setMobileOnly && hasMobileTransport(connectionConfigurations)) {
                    setNetworkStateToMobileOnly(true);
                } else if (!setMobileOnly && hasWifiTransport(connectionConfigurations)) {
                    setNetworkStateToMobileOnly(false);
                }
            }catch (NoConnectionsException noConnectionsException){
                //No connections, nothing to switch
            }
        }
    }


    /**
     * departmentGuid holds the value that was used as the action key; the V1 action receives it as
     * its department number.
     */
    private void handleRegDepartmentError(Throwable throwable, String departmentGuid) {
        if (is404(throwable)) {
            sendRegDepartmentV1(departmentGuid);
        } else {
            mAlarmConnectionMonitor.connectionFail();
        }
    }

    /**
     * Unlike the V2 path, no department name is set and null is passed as the department GUID. Any
     * error is reported as a connection failure, and the reply is discarded.
     */
    private void sendRegDepartmentV1(final String departmentNumber) {
        RegisterDepartmentActionV1 registerDepartmentAction = new RegisterDepartmentActionV1();
        registerDepartmentAction.setRegisterDepartmentSentData(new RegisterDepartmentSentData(departmentNumber, new Date()));
        addActionMaybe(registerDepartmentAction, null, false)
                .doOnError(throwable -> {
                    mAlarmConnectionMonitor.connectionFail();
                }).subscribe(data -> { }, throwable -> { });
    }

    /**
     * Used for pinging if connection is ok.
     *
     * @param baseUrl         Base url to check against
     * @param transport       The transport to check against
     * @return received data from the ping
     */
    public Single checkConnection(final String baseUrl, final Connection.Transport transport, final boolean isP2PConnection) {
        // The connection exists only for this check, and runPingAction cleans it up when the ping
        // stream ends; an invalid base URL comes back as an error Single.
        try {
            final ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(baseUrl, getUserAgent(), transport, isP2PConnection);
            return runPingAction(new Connection(connectionConfiguration, mContext));
        }catch (Connection.BaseUrlInvalidException e){
            return Single.error(e);
        }
    }

    /**
     * Checks if the server is external. Returns IsExternalReceivedData
     *
     * @param baseUrl         Base url to check against
     * @param transport       The transport to check against
     * @return Single<IsExternalReceivedData> is external data
     */

    public Single<IsExternalReceivedData> checkIsExternal(final String baseUrl, final Connection.Transport transport, final boolean isP2PConnection) {
        // Uses the same throwaway-connection pattern as checkConnection, but with the
        // external-server query.
        try{
            final ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(baseUrl, getUserAgent(), transport, isP2PConnection);
            return runIsExternalAction(new Connection(connectionConfiguration, mContext));
        }catch (Connection.BaseUrlInvalidException e){
            return Single.error(e);
        }
    }

    /**
     * The configuration's fourth argument, the P2P flag passed by the other checks, is always true
     * here. The request runs on a new thread, the connection is cleaned up in doFinally, and the
     * outcome is only logged. The cast expects the new connection's initial state to have a
     * service.
     */
    public void registerPhone(final String baseUrl, final Connection.Transport transport, final String token) {
        try {
            final ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(baseUrl, getUserAgent(), transport, true);
            final Connection connection = new Connection(connectionConfiguration, mContext);
            // Disposes a still-running earlier registration, so only the newest one reports.
            if (mRegisterPhoneSubscription != null) {
                mRegisterPhoneSubscription.dispose();
            }
            final RegisterPhoneSentData registerPhoneSentData = new RegisterPhoneSentData(token);
            mRegisterPhoneSubscription = ((HasService) connection.getConnectionState()).getTesService()
                    .registerPhone(registerPhoneSentData).doFinally(connection::cleanup).subscribeOn(Schedulers.newThread()).subscribe(responseBody -> {
                Timber.d("Register phone to %s sent.", connection.getConnectionState().getConfiguration().getUrl());
            }, throwable -> Timber.w("Register phone to %s failed.", connection.getConnectionState().getConfiguration().getUrl()));
        } catch (Connection.BaseUrlInvalidException e) {
            Timber.w("Register phone to %s failed.", e);
        }
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * Waits for the first state with a service, each state having to arrive within
     * PING_TIMEOUT_SECONDS of the previous one; firstElement then stops listening for states. The
     * ping reply is zipped with the connection and unwrapped again, firstOrError turns it into a
     * Single, and cleanup runs when the stream ends, all subscribed on the io scheduler.
     */
    private Single runPingAction(Connection connection) {
        return connection.getConnectionStateObservable().timeout(PING_TIMEOUT_SECONDS, TimeUnit.SECONDS).filter(connectionStateConnectionPair ->
                connectionStateConnectionPair.first instanceof HasService).firstElement().flatMapObservable(connectionStateConnectionPair ->
                ((HasService) connectionStateConnectionPair.first).getTesService().ping().zipWith(Observable.just(connectionStateConnectionPair.second), Pair::new)
        ).doFinally(connection::cleanup)
                .map(connectionStateConnectionPairPair -> connectionStateConnectionPairPair.first).subscribeOn(Schedulers.io()).firstOrError();
    }

    /**
     * Follows the same steps as runPingAction, with isExternal in place of ping.
     */
    private Single<IsExternalReceivedData> runIsExternalAction(Connection connection) {
        return connection.getConnectionStateObservable().timeout(PING_TIMEOUT_SECONDS, TimeUnit.SECONDS).filter(connectionStateConnectionPair ->
                connectionStateConnectionPair.first instanceof HasService).firstElement().flatMapObservable(connectionStateConnectionPair ->
                ((HasService) connectionStateConnectionPair.first).getTesService().isExternal().zipWith(Observable.just(connectionStateConnectionPair.second), Pair::new)
        ).doFinally(connection::cleanup)
                .map(connectionStateConnectionPairPair -> connectionStateConnectionPairPair.first).subscribeOn(Schedulers.io()).firstOrError();
    }

    /**
     * A null token is ignored, while an empty one is passed on and rejected later by
     * sendFcmTokenAndDepartment. Each call, even with the same token, sends registration again
     * once the other subjects hold values.
     */
    public void setFcmToken(final String token) {
        if (token != null) {
            mTokenSubject.onNext(token);
        }
    }

    /**
     * RxJava 2 subjects reject null, so the value must be non-null.
     */
    private void setLoginReceivedData(final LoginReceivedData loginReceivedData) {
        mLoginSubject.onNext(loginReceivedData);
    }

    /**
     * The response subject is replaced before the pair is pushed, so the reply to this selection
     * reaches the subject returned here and earlier returned subjects get no more replies. The
     * first argument ends up as the department number and action key, the second as the department
     * name.
     */
    public Observable<RegisterDepartmentDto> setSelectedDepartment(final String departmentGuid, final String departmentNumber) {
        mDepartmentResponseSubject = BehaviorSubject.create();
        mDepartmentSubject.onNext(new Pair<>(departmentGuid, departmentNumber));
        return mDepartmentResponseSubject;
    }

    /**
     * Delivered on the io scheduler, so subscribers act on the live list later, not on a copy.
     */
    private Observable<List<Pair<Connection, Disposable>>> getConnectionList() {
        //Emits the list itself as a single item
        return Observable.<List<Pair<Connection, Disposable>>>just(mConnectionList).observeOn(Schedulers.io());
    }

    /**
     * Throws NoConnectionsException synchronously at call time, not as an onError signal.
     */
    private Observable<Pair<Connection, Disposable>> getConnections() {
        if (mConnectionList.isEmpty()) {
            throw new NoConnectionsException();
        }
        return getConnectionsIfTheyExist();
    }

    /**
     * Copies the list first, so later changes do not affect the emission; an empty list gives an
     * empty stream, delivered on the io scheduler.
     */
    private Observable<Pair<Connection, Disposable>> getConnectionsIfTheyExist(){
        return Observable.fromIterable(new ArrayList<>(mConnectionList)).observeOn(Schedulers.io());
    }

    /**
     * Blocks until every configuration is collected, and passes on the NoConnectionsException from
     * getConnections.
     */
    private List<ConnectionConfiguration> getConfigurations() {
        return getConnections().map(connectionPair -> connectionPair.first)
                .map(connection -> connection.getConnectionState().getConfiguration())
                .toList().blockingGet();
    }

    /**
     * Acts only when the Wi-Fi state differs: mobile-only turns Wi-Fi off if it is on, and
     * otherwise Wi-Fi is turned on if it is off. Example: Wi-Fi on with mobileOnly false does
     * nothing.
     */
    private void setNetworkStateToMobileOnly(final boolean mobileOnly) {
        final boolean wifiEnabled = mWifiManager.isWifiEnabled();
        if (wifiEnabled && mobileOnly) {
            Timber.d("Switching network to MOBILE");
            mWifiManager.setWifiEnabled(false);
        } else if (!wifiEnabled && !mobileOnly) {
            Timber.d("Switching network to WIFI");
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * The push carries a preferred transport; the push timeout restarts only if a NetworkChecker
     * exists.
     */
    public void pushReceived(final Connection.Transport transport) {
        Timber.d("Received push with transport: " + transport);
        switchNetwork(transport);
        if (mNetworkChecker != null) {
            mNetworkChecker.restartPushTimeout();
        }
    }

    /**
     * Matches exactly and case-sensitively; any other string gives DEFAULT, and a null string
     * throws NullPointerException in the switch.
     */
    public static Connection.Transport getNetworkTransport(final String transport) {
        switch (transport) {
            case "WIFI":
                return Connection.Transport.WIFI;
            case "MOBILE":
                return Connection.Transport.MOBILE;
            default:
                return Connection.Transport.DEFAULT;
        }
    }

    /**
     * Asks every connection in a snapshot of the list to send its state again; errors are ignored,
     * and with no connections nothing happens.
     */
    public void resendConnectionState() {
        getConnectionsIfTheyExist().map(connectionPair -> connectionPair.first).subscribe(Connection::resendConnectionState, throwable -> {
        });
    }

    /**
     * Unlike switchNetwork, this does not check the configured transports: WIFI turns Wi-Fi on,
     * MOBILE turns it off, and DEFAULT changes nothing.
     */
    public void enableWifi(final Connection.Transport transport) {
        if (!transport.equals(Connection.Transport.DEFAULT)) {

            if (transport.equals(Connection.Transport.WIFI)) {
                //Enable wifi
                setNetworkStateToMobileOnly(false);

            } else if (transport.equals(Connection.Transport.MOBILE)) {
                //Enable use mobile as data with no wifi
                setNetworkStateToMobileOnly(true);
            }
        }
    }

    public void setSchedulePingListener(SchedulePingListener schedulePingListener) {
        mSchedulePingListener = schedulePingListener;
    }

    /**
     * Unlike checkConnection, the configuration is built outside the try, so only an invalid URL
     * from the Connection constructor becomes an error Observable.
     */
    public Observable<Integer> getDm80ApiVersion(final String baseUrl, final Connection.Transport transport, final boolean isP2P){
        final ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(baseUrl, getUserAgent(), transport, isP2P);
        final Connection connection;
        try {
            connection = new Connection(connectionConfiguration, mContext);
        } catch (Connection.BaseUrlInvalidException e) {
            return Observable.error(e);
        }
        // The temporary connection is given to cleanup() in the action passed to doFinally.
        return runGetDm80Version(connection).doFinally(() -> {
            connection.cleanup();
        });
    }

    /**
     * Without firstElement, every state with a service triggers another version request, and the
     * per-item timeout keeps applying to the gaps between states for as long as the result is
     * subscribed.
     */
    private Observable<Integer> runGetDm80Version(final Connection connection) {
        return connection.getConnectionStateObservable().timeout(PING_TIMEOUT_SECONDS, TimeUnit.SECONDS).filter(connectionStateConnectionPair ->
                connectionStateConnectionPair.first instanceof HasService).flatMap(connectionStateConnectionPair ->
                ((HasService) connectionStateConnectionPair.first).getTesService().getDm80ApiVersion(), false).subscribeOn(Schedulers.io());
    }

    /**
     * No range check is made; getKeepAliveInterval returns the stored value as is.
     */
    public void setKeepAliveInterval(int seconds) {
        mKeepAliveInterval = seconds;
    }

    public int getKeepAliveInterval() {
        return mKeepAliveInterval;
    }
}
