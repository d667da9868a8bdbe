package io.realm;

// Stand-in for Realm's io.realm.RealmModel (in-memory Realm, see RealmStore): the marker of model
// classes. The project's models extend RealmObject, which implements it.

public interface RealmModel {
}
