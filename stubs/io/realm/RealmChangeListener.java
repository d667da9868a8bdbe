package io.realm;

// Stand-in for Realm's io.realm.RealmChangeListener (in-memory Realm, see RealmStore): called
// synchronously after each commit that changed the watched results.

public interface RealmChangeListener<T> {
    void onChange(T t);
}
