package io.realm.log;

// Stand-in for Realm's io.realm.log.RealmLog (in-memory Realm, see io.realm.RealmStore): the list
// of loggers that the stand-in's warnings go to. As in Realm, the level is WARN.

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RealmLog {

    private static final String TAG = "REALM_JAVA";
    private static final RealmLogger DEFAULT_LOGGER = (level, tag, throwable, message) ->
            Log.println(level, tag, message);
    private static final List<RealmLogger> LOGGERS = new CopyOnWriteArrayList<>();

    static {
        LOGGERS.add(DEFAULT_LOGGER);
    }

    private RealmLog() {
    }

    public static void add(RealmLogger logger) {
        if (logger == null) {
            throw new IllegalArgumentException("A non-null logger has to be provided");
        }
        LOGGERS.add(logger);
    }

    /** Removes all loggers, the default (logcat) one included. */
    public static void clear() {
        LOGGERS.clear();
    }

    /** Adds the default logger (logcat) again, if it is not there. */
    public static void registerDefaultLogger() {
        if (!LOGGERS.contains(DEFAULT_LOGGER)) {
            LOGGERS.add(DEFAULT_LOGGER);
        }
    }

    public static void warn(String message, Object... args) {
        String text = args.length == 0 ? message : String.format(Locale.US, message, args);
        for (RealmLogger logger : LOGGERS) {
            logger.log(LogLevel.WARN, TAG, null, text);
        }
    }
}
