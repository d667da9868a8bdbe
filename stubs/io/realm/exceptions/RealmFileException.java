package io.realm.exceptions;

// Stand-in for Realm's io.realm.exceptions.RealmFileException (in-memory Realm, see
// io.realm.RealmStore): thrown when a configuration's key does not match its store.

public class RealmFileException extends RuntimeException {

    public enum Kind {
        ACCESS_ERROR
    }

    public RealmFileException(Kind kind, String message) {
        super(message + " Kind: " + kind + ".");
    }
}
