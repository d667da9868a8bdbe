package io.realm;

// Stand-in for Realm's io.realm.Case (in-memory Realm, see RealmStore): string matching mode of
// query conditions.

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
