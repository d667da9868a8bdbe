package io.realm;

// Stand-in for Realm's io.realm.RealmResults (in-memory Realm, see RealmStore): a live, read-only
// List. It runs its query again whenever the store has changed since the last read; iterators
// walk a snapshot, so objects can be deleted while iterating.

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final Realm realm;
    private final RealmStore store;
    private final Class<E> clazz;
    private final Supplier<List<E>> source;
    private final Predicate<Object> filter;
    private final List<UnaryOperator<List<E>>> ordering;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private RealmStore.Watch watch;
    private List<E> rows;
    private long rowsVersion;

    RealmResults(Realm realm, RealmStore store, Class<E> clazz, Supplier<List<E>> source,
                 Predicate<Object> filter, List<UnaryOperator<List<E>>> ordering) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        this.filter = filter;
        this.ordering = ordering;
    }

    private synchronized List<E> rows() {
        // without a store (a plain list's query) nothing tells of changes: evaluate each time
        if (rows == null || store == null || rowsVersion != store.version()) {
            long version = store == null ? 0 : store.version();
            List<E> found = new ArrayList<>();
            for (E object : source.get()) {
                if (object != null && filter.test(object)) {
                    found.add(object);
                }
            }
            for (UnaryOperator<List<E>> step : ordering) {
                found = step.apply(found);
            }
            rows = found;
            rowsVersion = version;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(rows())).iterator();
    }

    public boolean isLoaded() {
        return true;
    }

    @Override
    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, store, clazz, () -> new ArrayList<>(rows()));
    }

    @Override
    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        List<UnaryOperator<List<E>>> steps = new ArrayList<>(ordering);
        steps.add(new RealmQuery<E>(realm, store, clazz, source)
                .sorter(new String[]{fieldName}, new Sort[]{sortOrder}));
        return new RealmResults<>(realm, store, clazz, source, filter, steps);
    }

    @Override
    public boolean deleteAllFromRealm() {
        List<E> objects = new ArrayList<>(rows());
        if (objects.isEmpty()) {
            return false;
        }
        store.checkWrite();
        store.delete(objects);
        return true;
    }

    // ---- change notification (after each commit that changed the results; on the listener's looper
    // thread when the commit ran on another thread)

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        synchronized (this) {
            if (watch == null && store != null) {
                watch = new RealmStore.Watch(realm, this::state, this::fire);
                store.watches.add(watch);
            }
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        synchronized (this) {
            if (listeners.isEmpty() && watch != null) {
                store.watches.remove(watch);
                watch = null;
            }
        }
    }

    private Object state() {
        List<Object> state = new ArrayList<>();
        for (E object : rows()) {
            state.add(RealmStore.state(object));
        }
        return state;
    }

    private void fire() {
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }

    /** Emits these results now and after each commit that changed them. */
    public Flowable<RealmResults<E>> asFlowable() {
        return Flowable.create(emitter -> {
            RealmChangeListener<RealmResults<E>> listener = emitter::onNext;
            addChangeListener(listener);
            emitter.setCancellable(() -> removeChangeListener(listener));
            emitter.onNext(this);
        }, BackpressureStrategy.LATEST);
    }
}
