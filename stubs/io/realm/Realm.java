package io.realm;

// Stand-in for Realm's io.realm.Realm (in-memory Realm, see RealmStore). Every instance of one
// configuration (file path) works on the same store, which lives as long as the process (close()
// keeps it, deleteRealm() empties it). Writes need a write transaction; change listeners run
// synchronously after each commit.

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import io.realm.log.RealmLog;

public class Realm implements Closeable {

    static volatile Context applicationContext;

    private final RealmStore store;
    private volatile boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static void init(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(RealmStore.open(configuration));
    }

    /** Empties the store of this configuration; objects read from it become invalid. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.delete(configuration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        return new RealmQuery<>(this, store, clazz, () -> store.all(clazz));
    }

    // ---- transactions

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void cancelTransaction() {
        store.cancel();
    }

    public boolean isInTransaction() {
        return store.inTransaction();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            // The stand-in cannot roll back: after an error the writes made so far stay and are
            // published like a commit; the error goes on to the caller, as in Realm.
            commitTransaction();
        }
    }

    // ---- writing

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        store.checkWrite();
        return store.createObject(clazz, false, null);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        store.checkWrite();
        return store.createObject(clazz, true, primaryKeyValue);
    }

    /** Stores a copy (with its links and lists); an object already stored here comes back as is. */
    public <E extends RealmModel> E copyToRealm(E object) {
        return copyToRealm(Collections.singletonList(object)).get(0);
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        return copy(objects, false);
    }

    /** As copyToRealm, but an object whose primary key is stored already updates that object. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return copyToRealmOrUpdate(Collections.singletonList(object)).get(0);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        return copy(objects, true);
    }

    private <E extends RealmModel> List<E> copy(Iterable<E> objects, boolean update) {
        store.checkWrite();
        List<E> copies = new ArrayList<>();
        Map<Object, RealmObject> done = new IdentityHashMap<>();
        for (E object : objects) {
            if (update && RealmStore.primaryKey(object.getClass()) == null) {
                throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                        + object.getClass());
            }
            copies.add(store.copyIn(object, update, done));
        }
        return copies;
    }

    /** A deep, unmanaged copy. */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        return copyFromRealm(Collections.singletonList(realmObject)).get(0);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E object : realmObjects) {
            copies.add((E) RealmStore.copyOut(object, done));
        }
        return copies;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        store.checkWrite();
        store.delete(store.all(clazz));
    }

    // ---- lifecycle

    /** Drops the listeners on the Realm itself: the project registers none (results keep theirs, as in Realm). */
    public void removeAllChangeListeners() {
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (closed) {
            RealmLog.warn("This Realm instance has been closed already.");
            return;
        }
        closed = true;
        store.release();
    }
}
