package io.realm.exceptions;

// Stand-in for Realm's io.realm.exceptions.RealmPrimaryKeyConstraintException (in-memory Realm,
// see io.realm.RealmStore): a plain insert met a primary key value that is stored already.

public class RealmPrimaryKeyConstraintException extends RuntimeException {

    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
