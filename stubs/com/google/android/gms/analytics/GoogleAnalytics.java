// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Play Services Analytics, not
// served here): hands out trackers and dispatches their hits to the Android log instead of the
// analytics service.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class GoogleAnalytics {
  static final String TAG = "GAv4";
  private static GoogleAnalytics instance;

  final Context context;

  private GoogleAnalytics(Context context) {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  public static synchronized GoogleAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new GoogleAnalytics(context);
    }
    return instance;
  }

  public Tracker newTracker(String trackingId) {
    return new Tracker(this, trackingId);
  }

  void dispatch(Map<String, String> hit) {
    Log.i(TAG, "Dispatch hit: " + hit);
  }
}
