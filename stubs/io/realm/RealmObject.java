package io.realm;

// Stand-in for Realm's io.realm.RealmObject (in-memory Realm, see RealmStore). A managed object is
// the instance kept in the store; its plain fields are the stored values.

import java.util.Collections;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public abstract class RealmObject implements RealmModel {

    // transient: neither persisted nor written by Gson
    transient RealmStore realmStore;
    transient boolean realmDeleted;

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realmDeleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        }
        realmStore.checkWrite();
        realmStore.delete(Collections.singletonList(this));
    }

    public final boolean isValid() {
        return realmStore == null || !realmDeleted;
    }

    public boolean isManaged() {
        return realmStore != null;
    }

    /** Emits this object now and again after each commit that changed it (or deleted it). */
    @SuppressWarnings("unchecked")
    public final <E extends RealmObject> Flowable<E> asFlowable() {
        if (realmStore == null) {
            throw new IllegalArgumentException("Cannot create Observables from unmanaged RealmObjects");
        }
        final RealmStore store = realmStore;
        return Flowable.create(emitter -> {
            RealmStore.Watch watch = new RealmStore.Watch(null, () -> RealmStore.state(this),
                    () -> emitter.onNext((E) this));
            store.watches.add(watch);
            emitter.setCancellable(() -> store.watches.remove(watch));
            emitter.onNext((E) this);
        }, BackpressureStrategy.LATEST);
    }
}
