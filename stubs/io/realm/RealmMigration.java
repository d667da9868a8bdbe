package io.realm;

// Stand-in for Realm's io.realm.RealmMigration (in-memory Realm, see RealmStore). The stand-in
// never migrates: a store lives only as long as the process.

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
