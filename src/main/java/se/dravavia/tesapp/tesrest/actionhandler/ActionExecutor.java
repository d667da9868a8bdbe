package se.dravavia.tesapp.tesrest.actionhandler;

import timber.log.Timber;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.MaybeObserver;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.adapter.rxjava2.HttpException;

import se.dravavia.tesapp.tesrest.AlarmConnectionMonitor;
import se.dravavia.tesapp.tesrest.NoConnectionsException;
import se.dravavia.tesapp.tesrest.Preconditions;
import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.persistence.ActionPersister;

/**
 * Executes actions from an input queue {@link ActionQueue} on the injected {@link ServerHandler}.
 */
public class ActionExecutor {
    private final ActionQueue mActionQueue;
    private final ServerHandler mServerHandler;
    private FlowableEmitter<Object> mFlowableEmitter;
    private Disposable mExecutorSubscription;
    private final AlarmConnectionMonitor mAlarmConnectionMonitor;

    /**
     * All three dependencies must be non-null; the ActionQueue is created and owned by this
     * executor.
     */
    public ActionExecutor(
        ServerHandler serverHandler,
        ActionPersister actionPersister,
        AlarmConnectionMonitor alarmConnectionMonitor) {
        Preconditions.notNull(serverHandler, "serverHandler");
        Preconditions.notNull(actionPersister, "actionPersister");
        Preconditions.notNull(alarmConnectionMonitor, "alarmConnectionMonitor");

        mActionQueue = new ActionQueue(actionPersister);
        mServerHandler = serverHandler;
        mAlarmConnectionMonitor = alarmConnectionMonitor;
    }

    /**
     * Executes all actions left in the {@link ActionQueue} and persists them if needed and
     * put new actions in a persisted buffer {@link ActionQueue#add(BaseAction)}.
     *
     * This method can only be subscribed to once.
     *
     * @return a flowable of any messages from the server.
     */
    public Flowable<Object> asFlowable() {
        return Flowable.create(
            flowableEmitter -> {
                // A second subscription fails here, because the emitter is only cleared again by
                // stop.
                Preconditions.isNull(mFlowableEmitter, "Already started, Subscriber");
                mFlowableEmitter = flowableEmitter;

                // Actions execute on io threads, so error callbacks can arrive concurrently; that
                // is why actionExecutionError is synchronized.
                mExecutorSubscription = mActionQueue.asFlowable()
                    .hide()
                    .observeOn(Schedulers.io())
                    .subscribe(action -> executeAction(action));
            },
            BackpressureStrategy.BUFFER);
    }

    public void add(BaseAction baseAction) {
        mActionQueue.add(baseAction);
    }

    private <T> void executeAction(final BaseAction<T> action) {
        // Exceptions thrown synchronously by execute take the same error path as asynchronous
        // failures.
        try {
            action
                .execute(mServerHandler)
                .subscribe(new ExecutionSubscriber<>(action));
            Timber.v("Started execution of action: " + action);
        } catch (Exception e) {
            actionExecutionError(action, e);
        }
    }

    /**
     * This method should be thread safe, because it can be called from multiple different threads.
     *
     * @param action which created the exception
     * @param throwable which occurred during execution of the action
     */
    private synchronized void actionExecutionError(BaseAction action, Throwable throwable) {
        Timber.e("Failed executing action: %s, Reason: %s", action, throwable);

        if (mFlowableEmitter == null) {
            // The flowable has been stopped, do nothing.
            return;
        }

        if (mFlowableEmitter.isCancelled()) {
            return;
        }

        // No connection at all ends the whole flowable with an error; the action is left neither
        // finished nor failed.
        if (throwable instanceof NoConnectionsException) {
            mFlowableEmitter.onError(throwable);
            return;
        }

        if (throwable instanceof HttpException) {
            int code = ((HttpException) throwable).code();
            Timber.e("Got HttpException with code: %s", code);
            if (handleHttpException(action, code)) {
                return;
            }
        } else if (throwable instanceof CompositeException) { // Might throw more HttpExceptions
            // Example: codes 409 and 409 reduce to [409] and are handled as 409; codes 409 and 500
            // give two values and fall through to failed.
            List<Throwable> exceptions = ((CompositeException) throwable).getExceptions();
            List<Integer> uniqueHttpExceptionList =
                Observable.fromIterable(exceptions)
                    .filter(exception -> exception instanceof HttpException)
                    .map(exception -> ((HttpException) exception).code())
                    .distinct()
                    .toList()
                    .blockingGet();

            // If there were more than one unique http exceptions, they will not be handled
            if (uniqueHttpExceptionList.size() == 1) {
                Timber.e("All HttpExceptions have code: %s when executing: %s",
                    uniqueHttpExceptionList.get(0), action);
                if (handleHttpException(action, uniqueHttpExceptionList.get(0))) {
                    return;
                }
            }
        }

        // Every error not handled above marks the action as failed, so it can later come back
        // through restoreFailed.
        mActionQueue.failed(action);
    }

    private boolean handleHttpException(BaseAction action, int code) {
        // These codes close the action as if it had succeeded: it is removed from the persister
        // and the server counts as reached.
        switch (code) {
            // Treated as finished
            case 400:
            case 409:
            case 410:
            case 501: // NOT_IMPLEMENTED
                mActionQueue.finished(action);
                mAlarmConnectionMonitor.connectionSuccess();
                return true;
            // Not handled, still failures
            case 401: // Unauthorized
                // 401 tells the subscriber the session expired, but the action is still marked as
                // failed.
                if (mFlowableEmitter != null) {
                    mFlowableEmitter.onNext(new SessionExpired());
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Stops the executor and it's {@link ActionQueue}, which stops them from producing
     * new events.
     */
    public synchronized void stop() {
        // Throws if stop is called before asFlowable was subscribed, or twice.
        Preconditions.notNull(mFlowableEmitter, "Already stopped; Subscriber");

        Timber.d("Stopping ActionExecutor!");
        // Dispose subscription before completing flowable.
        mExecutorSubscription.dispose();
        mExecutorSubscription = null;

        mFlowableEmitter.onComplete();
        mFlowableEmitter = null;
    }

    public void restoreFailed() {
        mActionQueue.restoreFailed();
    }

    /**
     * Routes each action's result back: success finishes the action and reports the connection as
     * ok, an error goes through actionExecutionError.
     */
    class ExecutionSubscriber<T> implements MaybeObserver<T> {
        private BaseAction<T> mAction;

        private ExecutionSubscriber(BaseAction<T> action) {
            mAction = action;
        }

        @Override
        public void onSubscribe(Disposable d) { }

        @Override
        public void onSuccess(T t) {
            Timber.v("Success executing action: " + mAction);
            mActionQueue.finished(mAction);
            mAlarmConnectionMonitor.connectionSuccess();
        }

        @Override
        public void onError(Throwable e) {
            actionExecutionError(mAction, e);
        }

        @Override
        public void onComplete() { }
    }
}
