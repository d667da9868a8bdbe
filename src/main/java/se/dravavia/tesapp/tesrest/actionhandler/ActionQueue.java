package se.dravavia.tesapp.tesrest.actionhandler;

import android.util.Pair;

import timber.log.Timber;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.util.concurrent.TimeUnit;

import se.dravavia.tesapp.tesrest.Preconditions;
import se.dravavia.tesapp.tesrest.persistence.ActionPersister;

/**
 * Input queue of actions that can be consumed through {@link #asFlowable()}. Persistable
 * actions are kept by the {@link ActionPersister} until {@link #failed(BaseAction)} or
 * {@link #finished(BaseAction)} is called.
 */
public class ActionQueue {
    // Will be created when creating the Flowable with asFlowable().
    private FlowableEmitter<? super BaseAction> mFlowableEmitter;
    private final ActionPersister mActionPersister;

    public ActionQueue(ActionPersister actionPersister) {
        Preconditions.notNull(actionPersister, "actionPersister");
        mActionPersister = actionPersister;
    }

    /**
     * Adds an action to the queue and persists it if the action implements
     * {@link PersistableAction}.
     *
     * @param action to be added to the queue.
     */
    public synchronized void add(BaseAction action) {
        // Must only be called after asFlowable has been subscribed, since the emitter is null
        // until then. Persisting happens before emitting, so the action is already stored when
        // execution starts.
        Timber.v("Added action: " + action);
        if (action instanceof PersistableAction) {
            Timber.v("Persisting action: " + action);
            mActionPersister.addAction(((PersistableAction) action));
        }

        // Push the action to the flowable.
        mFlowableEmitter.onNext(action);
    }

    /**
     * Creates a Flowable, it will collect all persisted actions initially and emit them through
     * the Flowable; it will also emit all the actions put in this queue through
     * {@link ActionQueue#add(BaseAction)}. The emitted actions are {@link BaseAction}.
     *
     * This method can only be subscribed to once.
     *
     * @return a Flowables of actions that should be executed.
     */
    public Flowable<BaseAction> asFlowable() {
        return Flowable.create(
            actionFlowableEmitter -> {
                // Only one subscription is allowed; the emitter is never cleared.
                Preconditions.isNull(mFlowableEmitter, "Already started, Subscriber");
                mFlowableEmitter = actionFlowableEmitter.serialize();

                // Persisted actions are emitted synchronously on subscription, before any action
                // passed to add.
                Flowable.fromIterable(mActionPersister.getPersistedActions())
                    .doOnNext(mFlowableEmitter::onNext)
                    .subscribe();
            },
            BackpressureStrategy.BUFFER);
    }

    /**
     * Notifies the persister that an action has succeeded. If the action is of type
     * {@link PersistableAction} it will be removed from the persister.
     *
     * @param action to be removed.
     */
    public synchronized void finished(BaseAction action) {
        if (action instanceof PersistableAction) {
            // Removal is by id, so each persisted action's id must identify it uniquely.
            mActionPersister.removeAction(action.getId());
        }
    }

    /**
     * Notifies the persister that an action has failed. If the action is of type
     * {@link PersistableAction} it will be considered failed and will not be restored under
     * normal operations.
     *
     * @param action that failed.
     */
    public synchronized void failed(BaseAction action) {
        if (action instanceof PersistableAction) {
            mActionPersister.failedAction(action.getId());
        }
    }

    /**
     * Restores intermittent failed actions.
     */
    public synchronized void restoreFailed() {
        // Before asFlowable is subscribed this does nothing, and failed actions stay as they are.
        if (mFlowableEmitter == null) {
            // If the Flowable doesn't exist it should be started first with asFlowable().
            return;
        }

        Flowable<PersistableAction> fromIterable =
            Flowable.fromIterable(mActionPersister.restoreFailedActions());
        Flowable<Long> extraDelayAfterFailure = Flowable.interval(1, TimeUnit.SECONDS);

        // Emits one restored action per interval tick.
        Flowable.zip(fromIterable, extraDelayAfterFailure, Pair::new)
            .doOnNext(pair -> mFlowableEmitter.onNext(pair.first))
            .doOnError(e -> Timber.e("Failed to restore failed actions"))
            .subscribe();
    }
}
