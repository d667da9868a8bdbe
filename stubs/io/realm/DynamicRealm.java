package io.realm;

// Stand-in for Realm's io.realm.DynamicRealm (in-memory Realm, see RealmStore): the realm a
// RealmMigration gets, here only its schema.

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
