/*
 * Runs one server request over the app's server connections and holds its outcome for any later
 * caller. execute takes the connections from getConnections and calls createObservable on each one
 * that is connected and logged in. Each run gets a timeout and a retry with growing delay, and the
 * merged stream is fed into an AsyncSubject on an io thread. Subclasses supply the request and may
 * narrow the connections or change the timeout, retry count or multi-connection mode.
 */
package se.dravavia.tesapp.tesrest.actionhandler;

import android.util.Pair;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.AsyncSubject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.HttpException;

import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.rxjavautils.SkipErrorOperatorUtil;
import se.dravavia.tesapp.tesrest.tes.TesService;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.HasService;
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.LoggedIn;
import timber.log.Timber;

public abstract class BaseAction<T> {

	/**
	 * Emitted as an error for each listed connection that is not ready. Inside flatMap this ends
	 * the whole stream unless a single-connection action has already taken its first answer.
	 */
	public static class NotConnectedOrNotLoggedInException extends RuntimeException {}

	/**
	 * Disposed at the start of each execute when it is set.
	 */
	private Disposable mSubscription;
	/**
	 * Random for each instance; PersistableAction.setId overwrites it from the same package.
	 */
	String mId = UUID.randomUUID().toString();
	/**
	 * Seconds per retry number: retry n waits n × 10 s, so with two retries the waits are 10 s and
	 * then 20 s.
	 */
	private static final long RETRY_BACKOFF = 10;

	/**
	 * Created once per action, so execute, asObservable and asSingle all read the same subject; it
	 * hands out only the last value, and only after completion.
	 */
	private AsyncSubject<T> mAsyncSubject = AsyncSubject.create();
	protected String mDepartmentGuid;
	/**
	 * The DM80 uuid of the server whose answer arrived last.
	 */
	private volatile String mAnsweredBy;

	public List<ConnectionState> getConnections(ServerHandler serverHandler) {
		return serverHandler.getDataForAllConnections();
	}

	/**
	 * The request starts here, not when the returned Maybe is subscribed, because the stream is
	 * subscribed to the subject at once.
	 */
	public Maybe<T> execute(ServerHandler serverHandler) {
		BaseAction<T> action = this;

		List<ConnectionState> connections = getConnections(serverHandler);
		if (mSubscription != null) {
			mSubscription.dispose();
		}
		// Logged-in connections first: the first answer ends a single-connection action before a
		// connection that is not logged in (yet) can fail it.
		Observable<T> observable = Observable.fromIterable(connections)
				.sorted((a, b) -> Boolean.compare(isConnectedAndLoggedIn(b), isConnectedAndLoggedIn(a)))
				.flatMap(connectionState -> {
					// The casts to LoggedIn and HasService below rely on this check.
					if (isConnectedAndLoggedIn(connectionState)) {
						return action
								.runActionWithRetryOnServer(
										((LoggedIn) connectionState).getToken(),
										((HasService) connectionState).getTesService())
								.doOnNext(answer -> mAnsweredBy = ((LoggedIn) connectionState).getDM80Uuid()).hide();
					} else {
						return Observable.<T>error(new NotConnectedOrNotLoggedInException());
					}
				})
				.doOnError(error -> {
					Timber.e("Got error: %s when running: %s", error, action);
				})
				.subscribeOn(Schedulers.io());
		// A single-connection action keeps only the first answer and disposes the other requests.
		// A multi-connection action passes every answer, but the subject keeps only the last:
		// answers A then B deliver B.
		if (!isMultiConnectionAction()) {
			observable = observable.firstElement().toObservable();
		}
		observable.subscribe(mAsyncSubject);
		Consumer<Disposable> onSubscribe = disposable -> mSubscription = disposable;
		Action onDispose = () -> { };
		mAsyncSubject.doOnLifecycle(onSubscribe, onDispose);

		// Empty when no answer arrives, for example with an empty connection list. An error that
		// ends the stream reaches the Maybe as an error.
		return mAsyncSubject.singleElement();
	}

	/**
	 * All three must hold: the state carries a TesService, carries a token and reports CONNECTED.
	 */
	private boolean isConnectedAndLoggedIn(ConnectionState connectionState) {
		return connectionState instanceof HasService
				&& connectionState instanceof LoggedIn
				&& connectionState.getConnectionToRemoteState() == Connection.ConnectionToRemoteState.CONNECTED;
	}

	// Retries with a growing delay unless the error is a handled HTTP error or the retries are used up
	private Observable<T> runActionWithRetryOnServer(String token, TesService tesService) {
		BaseAction<T> action = this;

		// The timeout sits before retryWhen, so each attempt gets its own limit, and a timeout
		// counts as a retryable error.
		return action.createObservable(token, tesService)
				.timeout(getActionTimeoutInSeconds(), TimeUnit.SECONDS)
				.retryWhen(errors -> {
					return errors
							.zipWith(Observable.range(1, action.getMaxRetries() + 1), Pair::new)
							.flatMap(numberAndError -> {
								// A handled HTTP error fails at once, without waiting for the
								// remaining retries.
								if (action.isHandledError(numberAndError.first) ||
										numberAndError.second > action.getMaxRetries()) {
									return Observable.error(numberAndError.first);
								}
								return Observable.timer(numberAndError.second * RETRY_BACKOFF,
										TimeUnit.SECONDS);
							}, false);
				});
	}

	/**
	 * Null until the first answer arrives. It is written on an io thread, hence volatile.
	 */
	public String getAnsweredBy() {
		return mAnsweredBy;
	}

	public String getDepartmentGuid() {
		return mDepartmentGuid;
	}

	public void setDepartmentGuid(String guid) {
		mDepartmentGuid = guid;
	}

	/**
	 * Codes 400, 401, 403, 404, 409 and 410 count as handled. Any other code, a timeout or a
	 * non-HTTP error is retried while retries remain.
	 */
	private boolean isHandledError(Throwable error) {
		if (error instanceof HttpException) {
			switch (((HttpException) error).code()) {
				case 400:
				case 401:
				case 403:
				case 404:
				case 409:
				case 410:
					return true;
			}
		}
		return false;
	}

	public Maybe<T> asSingle(boolean skipErrors) {
		return asObservable(skipErrors).singleElement();
	}

	/**
	 * Reads the subject filled by execute, so a caller subscribing after completion still gets the
	 * final value. With skipErrors the subject is passed through
	 * SkipErrorOperatorUtil.skipError().
	 */
	public Observable<T> asObservable(boolean skipErrors) {
		if (skipErrors) {
			return mAsyncSubject.compose(SkipErrorOperatorUtil.<T>skipError());

		} else {
			return mAsyncSubject;
		}
	}

	@Override
	public String toString() {
		// Names the action in the error log written by execute.
		return getClass().getSimpleName();
	}

	/**
	 * Applies to each attempt separately, not to the whole retry sequence.
	 */
	protected long getActionTimeoutInSeconds() {
		return 30;
	}

	protected int getMaxRetries() {
		return 0;
	}

	public abstract Observable<T> createObservable(String token, TesService service);

	public boolean isMultiConnectionAction() {
		return false;
	}

	public String getId() {
		return mId;
	}
}
