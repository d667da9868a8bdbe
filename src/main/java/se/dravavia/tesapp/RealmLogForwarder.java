package se.dravavia.tesapp;

import io.realm.log.LogLevel;
import io.realm.log.RealmLogger;

import timber.log.Timber;

/**
 * Forwards the database's log messages to Timber, so the planted trees (crash reporting, the
 * debug file log) receive them with their severity.
 */
public final class RealmLogForwarder implements RealmLogger {
  @Override
  public void log(int level, String tag, Throwable throwable, String message) {
    if (level >= LogLevel.ERROR) {
      Timber.tag(tag).e(throwable, message);
    } else if (level == LogLevel.WARN) {
      Timber.tag(tag).w(throwable, message);
    } else if (level == LogLevel.INFO) {
      Timber.tag(tag).i(throwable, message);
    } else {
      Timber.tag(tag).d(throwable, message);
    }
  }
}
