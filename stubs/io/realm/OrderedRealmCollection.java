package io.realm;

// Stand-in for Realm's io.realm.OrderedRealmCollection (in-memory Realm, see RealmStore): what
// RealmResults and RealmList share.

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {

    RealmQuery<E> where();

    RealmResults<E> sort(String fieldName);

    RealmResults<E> sort(String fieldName, Sort sortOrder);

    boolean deleteAllFromRealm();
}
