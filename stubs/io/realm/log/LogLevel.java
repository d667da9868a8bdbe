package io.realm.log;

// Stand-in for Realm's io.realm.log.LogLevel (in-memory Realm): the levels RealmLog passes to its
// loggers (the same numbers as android.util.Log's priorities for TRACE to FATAL).

public class LogLevel {
    public static final int ALL = 1;
    public static final int TRACE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int FATAL = 7;
    public static final int OFF = 8;
}
