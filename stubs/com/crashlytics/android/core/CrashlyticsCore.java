// Stand-in for com.crashlytics.android.core.CrashlyticsCore (Crashlytics SDK, not served here).
// Nothing leaves the device: custom keys, user data, log lines and non-fatal exceptions are kept
// in memory (the log as a bounded ring, like the SDK's 64 kB log) and echoed to the Android log.
package com.crashlytics.android.core;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashlyticsCore {
  private static final String TAG = "CrashlyticsCore";
  private static final int MAX_LOG_LINES = 500;
  private static final int MAX_KEYS = 64;

  private final Map<String, String> keys = new LinkedHashMap<>();
  private final ArrayDeque<String> logLines = new ArrayDeque<>();
  private final List<Throwable> exceptions = new ArrayList<>();
  private String userIdentifier;
  private String userName;

  public synchronized void setString(String key, String value) {
    if (key == null) {
      return;
    }
    if (!keys.containsKey(key) && keys.size() >= MAX_KEYS) {
      Log.w(TAG, "Exceeded maximum number of custom attributes (" + MAX_KEYS + ")");
      return;
    }
    keys.put(key, value == null ? "" : value);
  }

  public void setInt(String key, int value) {
    setString(key, Integer.toString(value));
  }

  public void setBool(String key, boolean value) {
    setString(key, Boolean.toString(value));
  }

  public synchronized void setUserIdentifier(String identifier) {
    this.userIdentifier = identifier;
  }

  public synchronized void setUserName(String name) {
    this.userName = name;
  }

  public synchronized void log(String message) {
    if (logLines.size() >= MAX_LOG_LINES) {
      logLines.removeFirst();
    }
    logLines.addLast(System.currentTimeMillis() + " " + message);
  }

  public synchronized void logException(Throwable throwable) {
    if (throwable == null) {
      Log.w(TAG, "Crashlytics is ignoring a request to log a null exception.");
      return;
    }
    exceptions.add(throwable);
    Log.w(TAG, "Non-fatal for user " + userIdentifier + " (" + userName + "), keys " + keys,
        throwable);
  }

}
