package io.realm;

// Stand-in for Realm's io.realm.Sort (in-memory Realm, see RealmStore).

public enum Sort {
    ASCENDING,
    DESCENDING
}
