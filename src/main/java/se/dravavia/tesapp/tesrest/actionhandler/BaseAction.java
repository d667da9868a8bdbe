package se.dravavia.tesapp.tesrest.actionhandler;

import android.util.Pair;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.d.e.e.af;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.fuseable.FuseToObservable;
import io.reactivex.internal.operators.observable.ObservableDoOnLifecycle;
import io.reactivex.internal.operators.observable.ObservableFromUnsafeSource;
import io.reactivex.internal.operators.single.SingleToObservable;
import io.reactivex.plugins.RxJavaPlugins;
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

/**
 * Runs one server request on the connections chosen by getConnections and hands the outcome to
 * callers through one shared AsyncSubject, so a caller that subscribes late still gets the final
 * result.
 */
public abstract class BaseAction<T> {

	/**
	 * Used in place of a request for any connection that fails isConnectedAndLoggedIn.
	 */
	public static class NotConnectedOrNotLoggedInException extends RuntimeException {}

	private Disposable mSubscription;
	/**
	 * Random for each new instance; PersistableAction.setId can replace it with a stored id.
	 */
	String mId = UUID.randomUUID().toString();
	/**
	 * Seconds per retry number; the wait grows linearly, so retry number n waits n times this
	 * value.
	 */
	private static final long RETRY_BACKOFF = 10;

	/**
	 * An AsyncSubject emits only its last value, and only once it completes, so subscribers see at
	 * most one result or the error.
	 */
	private AsyncSubject<T> mAsyncSubject = AsyncSubject.create();
	protected String mDepartmentGuid;

	/**
	 * Subclasses narrow this to the connections matching a device uuid.
	 */
	public List<ConnectionState> getConnections(ServerHandler serverHandler) {
		return serverHandler.getDataForAllConnections();
	}

	public Single<T> execute(ServerHandler serverHandler) {
		BaseAction<T> action = this;

		List<ConnectionState> connections = getConnections(serverHandler);
		if (mSubscription != null) {
			mSubscription.i_();
		}
		Observable<T> observable = Observable.a(connections)
				.a(connectionState -> {
					// The casts below depend on this check; a connection that fails it yields
					// NotConnectedOrNotLoggedInException instead of a request.
					if (isConnectedAndLoggedIn(connectionState)) {
						return RxJavaPlugins.onAssembly(new af<>(action
								.runActionWithRetryOnServer(
										((LoggedIn) connectionState).getToken(),
										((HasService) connectionState).getTesService())));
					} else {
						return Observable.a(new NotConnectedOrNotLoggedInException());
					}
				})
				.a(error -> {
					Timber.e("Got error: %s when running: %s", error, action);
				})
				.b(Schedulers.b());
		// A single-connection action is reduced to a Single, so the subject gets only one
		// connection's result; a multi-connection action keeps every connection's output.
		if (!isMultiConnectionAction()) {
			Single<T> single = observable.d();
			if (single instanceof FuseToObservable) {
				observable = ((FuseToObservable<T>) single).fuseToObservable();
			} else {
				observable = RxJavaPlugins.onAssembly(new SingleToObservable<>(single));
			}
		}
		observable.a(mAsyncSubject);
		Consumer<Disposable> onSubscribe = disposable -> mSubscription = disposable;
		Action onDispose = Functions.EMPTY_ACTION;
		ObjectHelper.requireNonNull(onSubscribe, "onSubscribe is null");
		ObjectHelper.requireNonNull(onDispose, "onDispose is null");
		RxJavaPlugins.onAssembly(new ObservableDoOnLifecycle<>(mAsyncSubject, onSubscribe, onDispose));

		return mAsyncSubject.f();
	}

	/**
	 * All three conditions are needed, because execute casts to both LoggedIn and HasService.
	 */
	private boolean isConnectedAndLoggedIn(ConnectionState connectionState) {
		return connectionState instanceof HasService
				&& connectionState instanceof LoggedIn
				&& connectionState.getConnectionToRemoteState() == Connection.ConnectionToRemoteState.CONNECTED;
	}

	// Retries with a growing delay unless the error is a handled HTTP error or the retries are used up
	private Observable<T> runActionWithRetryOnServer(String token, TesService tesService) {
		BaseAction<T> action = this;

		return action.createObservable(token, tesService)
				.e(getActionTimeoutInSeconds(), TimeUnit.SECONDS)
				.c(errors -> {
					return errors
							.a(Observable.a(action.getMaxRetries() + 1), Pair::new)
							.a(numberAndError -> {
								// A handled error, or a retry number above getMaxRetries(), passes
								// the error on with no further attempt.
								if (action.isHandledError(numberAndError.first) ||
										numberAndError.second > action.getMaxRetries()) {
									return Observable.a(numberAndError.first);
								}
								// Example: retry number 2 waits 2 * 10 = 20 seconds before the
								// next attempt.
								return Observable.c(numberAndError.second * RETRY_BACKOFF,
										TimeUnit.SECONDS);
							}, false);
				});
	}

	public String getDepartmentGuid() {
		return mDepartmentGuid;
	}

	public void setDepartmentGuid(String guid) {
		mDepartmentGuid = guid;
	}

	/**
	 * Only these HttpException values end retrying at once; any other error, including a non-HTTP
	 * one, is retried while retries remain.
	 */
	private boolean isHandledError(Throwable error) {
		if (error instanceof HttpException) {
			switch (((HttpException) error).a) {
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

	public Single<T> asSingle(boolean skipErrors) {
		return asObservable(skipErrors).f();
	}

	/**
	 * With skipErrors the subject is routed through SkipErrorOperatorUtil.skipError(); without it
	 * the subject is returned as is, so errors reach the caller.
	 */
	public Observable<T> asObservable(boolean skipErrors) {
		if (skipErrors) {
			ObservableSource<T> source = ObjectHelper.requireNonNull(SkipErrorOperatorUtil.<T>skipError(), "composer is null")
					.apply(mAsyncSubject);
			ObjectHelper.requireNonNull(source, "source is null");
			if (source instanceof Observable) {
				return RxJavaPlugins.onAssembly((Observable<T>) source);
			}
			return RxJavaPlugins.onAssembly(new ObservableFromUnsafeSource<>(source));

		} else {
			return mAsyncSubject;
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	/**
	 * This limit applies to each attempt, not to the whole retry sequence.
	 */
	protected long getActionTimeoutInSeconds() {
		return 30;
	}

	/**
	 * By default a base action does not retry; PersistableAction raises this to 2.
	 */
	protected int getMaxRetries() {
		return 0;
	}

	public abstract Observable<T> createObservable(String token, TesService service);

	/**
	 * Return true to pass every connection's result into the subject instead of just one.
	 */
	public boolean isMultiConnectionAction() {
		return false;
	}

	public String getId() {
		return mId;
	}
}
