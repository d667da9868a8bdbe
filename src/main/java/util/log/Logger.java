package util.log;

import timber.log.Timber;

/**
 * The project's static logger. It hands every call on to Timber, so the trees that the app plants
 * (crash reporting, the debug file log) receive it.
 */
public final class Logger {

  private Logger() {
  }

  public static void d(String message, Object... args) {
    Timber.d(message, args);
  }

  public static void d(Throwable t, String message, Object... args) {
    Timber.d(t, message, args);
  }

  public static void debug(String message, Object... args) {
    Timber.d(message, args);
  }

  public static void log(String message, Object... args) {
    Timber.d(message, args);
  }

  public static void log(Throwable t, String message, Object... args) {
    Timber.d(t, message, args);
  }

  public static void i(String message, Object... args) {
    Timber.i(message, args);
  }

  public static void info(String message, Object... args) {
    Timber.i(message, args);
  }

  public static void warn(String message, Object... args) {
    Timber.w(message, args);
  }

  public static void warn(Throwable t, String message, Object... args) {
    Timber.w(t, message, args);
  }

  public static void e(String message, Object... args) {
    Timber.e(message, args);
  }

  public static void error(String message, Object... args) {
    Timber.e(message, args);
  }
}
