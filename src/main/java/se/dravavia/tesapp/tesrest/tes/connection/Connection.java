/*
 * Wraps the TES web API connection as a state machine in which every change goes through
 * setConnectionState, which publishes a (state, connection) pair on a BehaviorSubject for
 * listeners. Construction picks the first state and then runs init. init builds a Retrofit for
 * decoding error bodies and starts network watching. For waiting-for-transport states, it requests
 * a Wi-Fi or cellular network whose gain or loss drives transitions. Otherwise it reads the active
 * network and registers a connectivity broadcast receiver. login and loginExternally pass
 * LoginReceivedData to handleLoginReceivedData, which persists the dm80 uuid and moves a
 * logged-out state to logged in; logout reverses this. cleanup unregisters the receiver and the
 * network callback.
 */
package se.dravavia.tesapp.tesrest.tes.connection;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Pair;

import com.google.gson.JsonElement;

import util.log.Logger;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;

import se.dravavia.tesapp.tesrest.NetworkReceiver;
import se.dravavia.tesapp.tesrest.Preconditions;
import se.dravavia.tesapp.tesrest.error.ApiError;
import se.dravavia.tesapp.tesrest.error.ErrorResponse;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginError;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;
import se.dravavia.tesapp.tesrest.tes.TesServiceHandler;
import se.dravavia.tesapp.tesrest.tes.TransportDependentSSLSocketFactory;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionConfiguration;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionStateHandler;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.DeadConnectionState;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.HasService;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.LoggedIn;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.notransport.LoggedInConnectionState;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.notransport.LoggedOutConnectionState;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.transport.LoggedInWaitingForTransportConnectionState;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.transport.LoggedInWithTransportConnectionState;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.transport.LoggedOutWaitingForTransportConnectionState;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.transport.LoggedOutWithTransportConnectionState;

/**
 * Web API connection wrapper.
 * <p>
 * The user will have to listen to the {@link ConnectionState} that this connection instance
 * will propagate when calling {@link Connection#setConnectionState(ConnectionState)} to know if
 * the Connection instance or future web API calls will handle certain calls or responses correctly.
 *
 * A LoggedOut {@link ConnectionState} means the user can login but not do much more. Once logged in with
 * eg {@link Connection#login(LoginSentData, boolean)} the Connection instance will handle receiving and
 * storing login data {@link LoginReceivedData} and notify of a LoggedIn state with a token to
 * futher calls to the API's. The Connection object can notify the user of an
 * {@link ConnectionToRemoteState#UNCONNECTED} state.
 */
public class Connection {

    /**
     * Network availability flag stored inside the current ConnectionState and changed through
     * setConnectionToRemoteState or ConnectionStateHandler transitions.
     */
    public enum ConnectionToRemoteState {
        UNCONNECTED, CONNECTED
    }

    /**
     * getSSLSocketFactory maps MOBILE to the cellular transport; DEFAULT and WIFI both request
     * Wi-Fi.
     */
    public enum Transport {
        DEFAULT, WIFI, MOBILE
    }

    /**
     * Seconds allowed for one login attempt; the timeout sits before retryWhen, so every retry
     * gets a fresh ten seconds.
     */
    private static final long MAX_LOGIN_TIME = 10;
    /**
     * Delay before each retried login attempt.
     */
    private static final long LOGIN_RETRY_TIME_SECONDS = 5;
    /**
     * Retries after the first attempt, so at most four attempts in total.
     */
    private static final int MAX_LOGIN_RETRY_COUNT = 3;

    private final Context mContext;

    private final ConnectivityManager mConnectivityManager;

    /**
     * Replays the latest pair to each new subscriber. The default pair holds a null state because
     * mConnectionState is still unset when the subject is created.
     */
    private final BehaviorSubject<Pair<ConnectionState, Connection>> mConnectionStateSubject;

    /**
     * Built in init from the configuration URL; getErrorResponse uses its converter to decode
     * error bodies.
     */
    private Retrofit mErrorResponseRetrofit;

    /** The current connection state. */
    private ConnectionState mConnectionState;

    /**
     * The one network callback currently registered; setNetworkCallback unregisters the old one
     * before replacing it.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    /**
     * Registered by setupReceiver and set to null by cleanup.
     */
    private NetworkReceiver mNetworkReceiver;

    /**
     * Taken from the singleton when the field is initialised, so Dm80UuidPersister.init must
     * already have run or this holds null.
     */
    private Dm80UuidPersister mDm80UuidPersister = Dm80UuidPersister.getInstance();


    /**
     * Creates a Connection with a start state depending on called {@link ConnectionConfiguration}.
     * @param configuration Configuration of the web api.
     * @param context The context.
     * @throws BaseUrlInvalidException in case the {@link ConnectionConfiguration}'s {@link String} url
     * is invalid and could not be parsed
     */
    public Connection(ConnectionConfiguration configuration, Context context) throws BaseUrlInvalidException {
        Preconditions.notNull(configuration, "configuration");
        Preconditions.notNull(context, "context");
        mContext = context;

        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The subject must exist before setConnectionState, which emits on it.
        mConnectionStateSubject = BehaviorSubject.createDefault(new Pair<>(getConnectionState(), this));

        // ConnectionStateHandler derives the starting state from the configuration.
        setConnectionState(
                ConnectionStateHandler.INSTANCE.nextState(configuration));

        // Runs last because it needs the state, the context and the connectivity manager set
        // above.
        init();
    }

    /**
     * Creates a Connection with a given {@link ConnectionState}.
     * @param connectionState ConnectionState of the web api connection.
     * @param context The context.
     * @throws BaseUrlInvalidException in case the {@link ConnectionState}'s {@link String} url
     * is invalid and could not be parsed
     */
    public Connection(ConnectionState connectionState, Context context) throws BaseUrlInvalidException {
        Preconditions.notNull(connectionState, "state");
        Preconditions.notNull(context, "context");
        // Created before setConnectionState for the same reason as in the other constructor.
        mConnectionStateSubject = BehaviorSubject.createDefault(new Pair<>(getConnectionState(), this));

        setConnectionState(connectionState);
        mContext = context;

        // init, called next, needs both mContext and this manager.
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        init();
    }

    /** Get current state of the connection. */
    synchronized public ConnectionState getConnectionState() {
        return mConnectionState;
    }

    /** Subscribe to changes of connection state. */
    public Observable<Pair<ConnectionState, Connection>> getConnectionStateObservable() {
        return mConnectionStateSubject;
    }

    /**
     * Re-emits the current state so listeners receive it again; setConnectionState emits even when
     * the state is unchanged.
     */
    public void resendConnectionState() {
        setConnectionState(getConnectionState());
    }

    /**
     * Emits while holding this object's lock, so subscribers of the subject run synchronously
     * under that monitor.
     */
    synchronized public void setConnectionState(ConnectionState connectionState) {
        Preconditions.notNull(connectionState, "connectionState");
        Logger.d("Changing connection state (%s) %s -> %s", this,
                mConnectionState != null ? mConnectionState.getClass().getSimpleName() : "null",
                connectionState.getClass().getSimpleName());

        mConnectionState = connectionState;
        mConnectionStateSubject.onNext(new Pair<>(mConnectionState, this));
    }

    private void init() throws BaseUrlInvalidException {
        // Uses the configuration of the state chosen by the constructor.
        ConnectionConfiguration config = mConnectionState.getConfiguration();

        try {
            // Any IllegalArgumentException from building Retrofit, such as an unparsable base URL,
            // surfaces as BaseUrlInvalidException.
            mErrorResponseRetrofit = TesServiceHandler.getRetrofit(config.getUrl(),
                                                                   mConnectionState.isDm80Only(),
                                                                   config.getUserAgent(),
                                                                   null,
                                                                   config.isForceDm80Only());
        } catch (IllegalArgumentException e) {
            throw new BaseUrlInvalidException();
        }

        // Only waiting-for-transport states request a dedicated network; this branch registers no
        // broadcast receiver.
        if (getConnectionState() instanceof LoggedOutWaitingForTransportConnectionState ||
                    getConnectionState() instanceof LoggedInWaitingForTransportConnectionState) {
            getSSLSocketFactory(config.getTransport())
                    .subscribe((subscriber) -> {
                        // The state is read again for every network event because it may have
                        // changed since the request began.
                        ConnectionState state = getConnectionState();

                        // A dead state is revived first, and that event causes no further
                        // transition.
                        if (state instanceof DeadConnectionState) {
                            setConnectionState(ConnectionStateHandler.INSTANCE.nextState((DeadConnectionState) state));
                        } else if (subscriber.first == ConnectionToRemoteState.CONNECTED) {
                            if (state instanceof LoggedOutWaitingForTransportConnectionState) {
                                setConnectionState(
                                        ConnectionStateHandler.INSTANCE.nextState(
                                                (LoggedOutWaitingForTransportConnectionState) state,
                                                subscriber.second,
                                                ConnectionToRemoteState.CONNECTED));
                            } else if (state instanceof LoggedInWaitingForTransportConnectionState) {
                                setConnectionState(
                                        ConnectionStateHandler.INSTANCE.nextState(
                                                (LoggedInWaitingForTransportConnectionState) state,
                                                subscriber.second,
                                                ConnectionToRemoteState.CONNECTED));
                            }
                        } else if (subscriber.first == ConnectionToRemoteState.UNCONNECTED) {
                            if (state instanceof LoggedOutWithTransportConnectionState) {
                                setConnectionState(
                                        ConnectionStateHandler.INSTANCE.nextState(
                                                (LoggedOutWithTransportConnectionState) state,
                                                ConnectionToRemoteState.UNCONNECTED));
                            } else if (state instanceof LoggedInWithTransportConnectionState) {
                                setConnectionState(
                                        ConnectionStateHandler.INSTANCE.nextState(
                                                (LoggedInWithTransportConnectionState) state,
                                                ConnectionToRemoteState.UNCONNECTED));
                            }
                        }
                    });
        } else {
            // Seeds the remote state from the active network before broadcasts start arriving.
            setConnectionToRemoteState(getConnectionToRemoteStateOnActiveNetwork());

            setupReceiver();
        }
    }

    /**
     * Changes the flag on the current state object in place and emits only when the value differs,
     * unlike setConnectionState.
     */
    private void setConnectionToRemoteState(ConnectionToRemoteState remoteState) {
        if (remoteState != getConnectionState().getConnectionToRemoteState()) {
            getConnectionState().setConnectionToRemoteState(remoteState);
            mConnectionStateSubject.onNext(new Pair<>(getConnectionState(), this));
        }
    }

    /**
     * Get ConnectionToRemoteState
     * @return ConnectionToRemoteState
     */
    @SuppressWarnings("ConstantConditions")
    private ConnectionToRemoteState getConnectionToRemoteStateOnActiveNetwork() {
        // The platform returns null when there is no default network; a network that is still
        // connecting counts as CONNECTED.
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return ConnectionToRemoteState.CONNECTED;
        } else {
            return ConnectionToRemoteState.UNCONNECTED;
        }
    }

    /**
     * Login
     * @param loginRequest loginRequest
     * @param isAdmin isAdmin
     * @return an Observable with {@link LoginReceivedData} response
     */
    public Observable<LoginReceivedData> login(LoginSentData loginRequest, boolean isAdmin) {
        // defer postpones the state check and the service call until each subscription.
        return Observable.defer(() -> doLogin(loginRequest, isAdmin));
    }

    /**
     * The lock covers only building the chain; the HTTP call runs later on the io scheduler.
     */
    private synchronized Observable<LoginReceivedData> doLogin(LoginSentData loginRequest, boolean isAdmin) throws Exception {
        Preconditions.checkNotNull(loginRequest, "loginData");

        // Reports the wrong state through the stream rather than throwing.
        if ( ! (getConnectionState() instanceof HasService)) {
            return Observable.error(new IllegalStateException("Cannot login when not in a state ready for login"));
        }

        TesService tesService = ((HasService) getConnectionState()).getTesService();
        Observable<Response<LoginReceivedData>> loginCall;

        if (isAdmin) {
            loginCall = tesService.adminLogin(loginRequest);
        } else {
            loginCall = tesService.login(loginRequest);
        }
        return loginCall
                .subscribeOn(Schedulers.io())
                .timeout(MAX_LOGIN_TIME, TimeUnit.SECONDS)
                .flatMap((x) -> {
                    // Failed HTTP responses become an ApiError with LoginError details; an
                    // IOException while reading the error body is emitted instead.
                    if (x.isSuccessful()) {
                        return Observable.just(x.body());
                    } else {
                        try {
                            return Observable.error(
                                    getApiError(x, LoginError.class));
                        } catch (IOException e) {
                            return Observable.error(e);
                        }
                    }
                }, false)
                .retryWhen((attempts) -> {
                    // Each failure is paired with a count from 1 to 4. Example: failures one to
                    // three are unhandled, so each waits five seconds and resubscribes. The fourth
                    // failure has count 4, which exceeds 3, so it propagates. Handled errors
                    // propagate at once, and timeouts are retried.
                    return attempts.zipWith(Observable.range(1, MAX_LOGIN_RETRY_COUNT + 1), Pair::new)
                            .flatMap((idAndRetryCount) -> {
                                if (!isHandledError(idAndRetryCount.first) &&
                                        idAndRetryCount.second <= MAX_LOGIN_RETRY_COUNT) {
                                    return Observable.timer(LOGIN_RETRY_TIME_SECONDS, TimeUnit.SECONDS);
                                } else {
                                    return Observable.error(idAndRetryCount.first);
                                }
                            }, false);
                })
                .doOnNext((data) -> {
                    handleLoginReceivedData(data);
                });
    }

    /**
     * Login externally i.e without using {@link TesService}.
     * @param loginReceivedData LoginReceivedData
     * @return an Observable with {@link LoginReceivedData} response
     */
    public Observable<LoginReceivedData> loginExternally(LoginReceivedData loginReceivedData) {
        // Skips the HTTP service and pushes the given data through the same login handling on the
        // io scheduler.
        return Observable.defer(() ->
                Observable.just(loginReceivedData)
                  .subscribeOn(Schedulers.io())
                  .doOnNext((data) -> {
                      handleLoginReceivedData(data);
                  })
        );
    }

    private void handleLoginReceivedData(LoginReceivedData data) {
        synchronized (Connection.this) {
            // Any status other than "OK" is ignored, leaving state and persisted uuid untouched.
            if ("OK".equals(data.status)) {
                Logger.i("Login success");
                String token = createTokenWithPrefix(data.authorization);
                String personnelId = data.personnelID;
                boolean dm80Only = data.dm80Only;
                // The uuid is saved before the state check, so it is stored even when the current
                // state allows no login transition.
                setDm80Uuid(data.dm80uuid);

                // Only the two logged-out states move to logged in; in waiting-for-transport or
                // logged-in states the state stays as it is.
                if (getConnectionState() instanceof LoggedOutConnectionState) {
                    setConnectionState(
                            ConnectionStateHandler.INSTANCE.nextState(
                                    (LoggedOutConnectionState) getConnectionState(),
                                    token,
                                    personnelId,
                                    dm80Only,
                                    data.dm80uuid));
                } else if (getConnectionState() instanceof LoggedOutWithTransportConnectionState) {
                    setConnectionState(
                            ConnectionStateHandler.INSTANCE.nextState(
                                    (LoggedOutWithTransportConnectionState) getConnectionState(),
                                    token,
                                    personnelId,
                                    dm80Only,
                                    data.dm80uuid));
                }
            }
        }
    }

    private void setDm80Uuid(String uuid) {
        // A null uuid is skipped; otherwise it is stored under the configuration URL, and write
        // failures are only logged.
        if (uuid != null) {
            try {
                mDm80UuidPersister.add(uuid, mConnectionState.getConfiguration().getUrl());
            } catch (IOException e) {
                Logger.e("Could not save dm80 uuid!");
            }
        }
    }

    /**
     * Logout
     * @return an Observable with {@link ResponseBody} in case there is a response body to this call
     */
    public Observable<ResponseBody> logout() {
        ConnectionState state = getConnectionState();

        // Both checks throw at once, not through the returned Observable.
        if ( ! (state instanceof LoggedIn)) {
            throw new IllegalStateException("Already logged out");
        }

        try {
            // The uuid is removed before the HasService check, so it is cleared even if that check
            // then throws.
            mDm80UuidPersister.remove(mConnectionState.getConfiguration().getUrl());
        } catch (IOException e) {
            Logger.e("Could not remove DM80 Uuid " + ((LoggedIn)mConnectionState).getDM80Uuid());
        }

        if ( ! (state instanceof HasService)) {
            throw new IllegalStateException("Not in a state ready to logout");
        }

        String authorization = createTokenWithPrefix(((LoggedIn) state).getToken());

        // The state is captured at call time, and the logout transition happens only when the
        // service emits a response.
        return ((HasService) state).getTesService().logout(authorization)
                .doOnNext((x) -> {
                    if (state instanceof LoggedInConnectionState) {
                        setConnectionState(
                                ConnectionStateHandler.INSTANCE.nextState((LoggedInConnectionState) state));
                    } else {
                        setConnectionState(
                                ConnectionStateHandler.INSTANCE.nextState((LoggedInWithTransportConnectionState) state));
                    }
                });
    }

    synchronized public void cleanup() {
        try {
            // The platform throws IllegalArgumentException for an unregistered receiver, as after
            // the waiting-for-transport branch of init; that is ignored here.
            mContext.unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException ignored) {

        }
        mNetworkReceiver = null;

        // Passing null unregisters the current network callback and clears the field.
        if (apiAllowsNetworkRequest()) {
            setNetworkCallback(null);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setNetworkCallback(ConnectivityManager.NetworkCallback networkCallback) {
        // Unregistering first keeps at most one callback registered through this field.
        if (mNetworkCallback != null) {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        }
        mNetworkCallback = networkCallback;
    }

    synchronized public void setupReceiver() {
        // A dead state is revived before the reported connectivity is applied to the current
        // state.
        mNetworkReceiver = new NetworkReceiver((connected) -> {
            ConnectionState state = getConnectionState();
            if (state instanceof DeadConnectionState) {
                setConnectionState(ConnectionStateHandler.INSTANCE.nextState((DeadConnectionState) state));
            }
            if (connected) {
                Connection.this.setConnectionToRemoteState(ConnectionToRemoteState.CONNECTED);
            } else {
                Connection.this.setConnectionToRemoteState(ConnectionToRemoteState.UNCONNECTED);
            }
        });

        IntentFilter filter = new IntentFilter();
        // Listens for the platform's connectivity-change broadcasts.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mContext.registerReceiver(mNetworkReceiver, filter);
    }

    /**
     * Parse ApiError received from TES back-end
     * @param response The error response
     * @param detailsClazz the details class from present in error response
     * @return ApiError is a use-able error object
     * @throws IOException IOException
     */
    public ApiError getApiError(Response<?> response, Type detailsClazz) throws IOException {
        // Decodes the error body into ErrorResponse and then parses its raw details JSON into
        // detailsClazz with the shared Gson; null details stay null.
        ErrorResponse errorResponse = getErrorResponse(response);
        ApiError apiError = new ApiError(errorResponse);
        JsonElement details = errorResponse.details;
        apiError.details = details == null
                ? null
                : TesServiceHandler.getGson().fromJson(details, detailsClazz);
        return apiError;
    }

    /**
     * Create token with Bearer prefix
     * @param token The token
     * @return Well-formed bearer token
     */
    private String createTokenWithPrefix(String token) {
        return "Bearer " + token;
    }

    /**
     * Parse ErrorResonse from TES back-end
     * @param response to a failed API call
     * @return ErrorResponse or null if there is no response or error body
     * @throws IOException IOException
     */
    private ErrorResponse getErrorResponse(Response<?> response) throws IOException {
        ErrorResponse errorResponse;

        // Returns null when there is no response or no error body.
        if (response == null || response.errorBody() == null) {
            errorResponse = null;
        } else {
            errorResponse = (ErrorResponse) mErrorResponseRetrofit.responseBodyConverter(
                            ErrorResponse.class, new Annotation[0]).convert(response.errorBody());
        }

        return errorResponse;
    }

    /**
     * Get {@link SSLSocketFactory} from {@link TransportDependentSSLSocketFactory}.
     * A socket factory needed for a specific network as given in {@link Transport}. The factory is then
     * propagated through the returned Observable.
     * @param transport The network needed.
     * @return An Observable with a {@link Pair} of a {@link ConnectionToRemoteState} and the wanted
     * {@link SSLSocketFactory}
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Observable<Pair<ConnectionToRemoteState, SSLSocketFactory>> getSSLSocketFactory(Transport transport) {
        // Any value other than MOBILE falls back to Wi-Fi.
        final int transportType;
        switch (transport) {
            case MOBILE:
                transportType = NetworkCapabilities.TRANSPORT_CELLULAR;
                break;
            default:
                transportType = NetworkCapabilities.TRANSPORT_WIFI;
        }

        // The requested network must have the given transport and internet capability.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(transportType)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        // Each subscription registers a new callback and unregisters the previous one. The stream
        // emits CONNECTED with a factory bound to each gained network and UNCONNECTED with a null
        // factory on loss; it never completes.
        return Observable.create(subscriber -> {
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Logger.d("Got %s network: %s", transport, network);
                    subscriber.onNext(new Pair<>(
                            ConnectionToRemoteState.CONNECTED,
                            new TransportDependentSSLSocketFactory(network)));
                }

                @Override
                public void onLost(Network network) {
                    Logger.d("Lost %s network: %s", transport, network);
                    subscriber.onNext(new Pair<>(ConnectionToRemoteState.UNCONNECTED, null));
                }
            };
            setNetworkCallback(networkCallback);
            mConnectivityManager.requestNetwork(networkRequest, networkCallback);
        });
    }

    /**
     * Returns android API >= 21
     * @return api >= 21
     */
    private static boolean apiAllowsNetworkRequest() {
        // Network callbacks need API 21; cleanup uses this to decide whether to unregister one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Marks errors that login should not retry: DNS failures and the HTTP codes 400, 401, 403,
     * 404, 409 and 410. Other codes, such as 500, are retried.
     */
    private boolean isHandledError(Throwable throwable) {
        boolean handled = false;

        if (throwable instanceof UnknownHostException) {
            //DNS error
            handled = true;
        } else if (throwable instanceof ApiError) {
            switch (((ApiError) throwable).statusCode) {
                case HttpURLConnection.HTTP_BAD_REQUEST :
                case HttpURLConnection.HTTP_UNAUTHORIZED :
                case HttpURLConnection.HTTP_FORBIDDEN :
                case HttpURLConnection.HTTP_NOT_FOUND :
                case HttpURLConnection.HTTP_CONFLICT :
                case HttpURLConnection.HTTP_GONE :
                    handled = true;
                    break;
            }
        }

        return handled;
    }

    /**
     * Unchecked, so callers need not catch it despite the throws clauses.
     */
    public static class BaseUrlInvalidException extends RuntimeException {}
}
