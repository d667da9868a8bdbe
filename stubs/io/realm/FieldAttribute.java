package io.realm;

// Stand-in for Realm's io.realm.FieldAttribute (in-memory Realm, see RealmStore).

public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
