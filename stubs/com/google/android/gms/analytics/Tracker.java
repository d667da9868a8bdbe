// Stand-in for com.google.android.gms.analytics.Tracker (Play Services Analytics, not served
// here): keeps the parameters set on it, merges them into each hit it sends, and can report
// uncaught exceptions and activity screen views as the real tracker does.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
  private final GoogleAnalytics analytics;
  private final Map<String, String> params = new HashMap<>();
  private Thread.UncaughtExceptionHandler exceptionReporter;
  private Application.ActivityLifecycleCallbacks activityTracker;

  Tracker(GoogleAnalytics analytics, String trackingId) {
    this.analytics = analytics;
    params.put("&tid", trackingId);
  }

  public void set(String key, String value) {
    if (key == null) {
      return;
    }
    synchronized (params) {
      params.put(key, value);
    }
  }

  public void send(Map<String, String> hit) {
    Map<String, String> merged;
    synchronized (params) {
      merged = new HashMap<>(params);
    }
    if (hit != null) {
      merged.putAll(hit);
    }
    if (merged.get("&t") == null) {
      merged.put("&t", "screenview");
    }
    analytics.dispatch(merged);
  }

  /** Reports uncaught exceptions as exception hits, then hands them to the previous handler. */
  public synchronized void enableExceptionReporting(boolean enable) {
    if (enable && exceptionReporter == null) {
      final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
      exceptionReporter = (thread, throwable) -> {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "exception");
        hit.put("&exd", throwable.getClass().getSimpleName() + " (@" + thread.getName() + ")");
        hit.put("&exf", "1");
        send(hit);
        if (previous != null) {
          previous.uncaughtException(thread, throwable);
        }
      };
      Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
    } else if (!enable && exceptionReporter != null) {
      exceptionReporter = null;
    }
  }

  /** Sends a screen view named after each activity when it starts. */
  public synchronized void enableAutoActivityTracking(boolean enable) {
    if (!(analytics.context instanceof Application)) {
      return;
    }
    Application application = (Application) analytics.context;
    if (enable && activityTracker == null) {
      activityTracker = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) {
          Map<String, String> hit = new HashMap<>();
          hit.put("&t", "screenview");
          hit.put("&cd", activity.getClass().getCanonicalName());
          send(hit);
        }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
      };
      application.registerActivityLifecycleCallbacks(activityTracker);
    } else if (!enable && activityTracker != null) {
      application.unregisterActivityLifecycleCallbacks(activityTracker);
      activityTracker = null;
    }
  }
}
