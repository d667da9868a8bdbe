package io.realm.log;

// Stand-in for Realm's io.realm.log.RealmLogger (in-memory Realm): receives what RealmLog logs.

public interface RealmLogger {
    /** level is one of the LogLevel values. */
    void log(int level, String tag, Throwable throwable, String message);
}
