package io.realm;

// Stand-in for Realm's io.realm.RealmList (in-memory Realm, see RealmStore): a plain java.util.List.
// A managed list (a list field of a stored object) copies plain objects that are added into the
// store, as Realm does, and may only change inside a write transaction.

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;

public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    final ArrayList<E> items = new ArrayList<>();
    // set for managed lists only
    transient RealmStore store;
    transient Class<?> clazz;

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int location, E object) {
        return items.set(location, managed(object));
    }

    @Override
    public void add(int location, E object) {
        items.add(location, managed(object));
    }

    @Override
    public E remove(int location) {
        changing();
        return items.remove(location);
    }

    @SuppressWarnings("unchecked")
    private E managed(E object) {
        changing();
        return store == null ? object : (E) store.manage(object, new IdentityHashMap<>());
    }

    private void changing() {
        if (store != null) {
            store.checkWrite();
            store.bump();
        }
    }

    public E first() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return items.get(0);
    }

    @Override
    public RealmQuery<E> where() {
        return new RealmQuery<>(null, store, clazz, () -> new ArrayList<>(items));
    }

    @Override
    public RealmResults<E> sort(String fieldName) {
        return where().sort(fieldName).findAll();
    }

    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    @Override
    public boolean deleteAllFromRealm() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        store.checkWrite();
        boolean any = !items.isEmpty();
        store.delete(new ArrayList<>(items));
        return any;
    }
}
