/*
 * Wraps a Google Analytics tracker. When it is built, it turns on exception reporting and
 * automatic activity tracking and sends one screen-view hit. setScreenName stores the screen name
 * on the tracker before sending a screen view. sendEvent sends one event hit. The public tracker
 * field lets other code set extra parameters, such as the user id.
 */
package se.dravavia.tesapp;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import timber.log.Timber;

public final class AnalyticsTracker
{
  private final GoogleAnalytics analytics;
  public final Tracker tracker;

  public AnalyticsTracker(Context context)
  {
    this.analytics = GoogleAnalytics.getInstance(context);
    this.tracker = analytics.newTracker("UA-00000000-0");

    Tracker tracker = this.tracker;
    tracker.enableExceptionReporting(true);
    tracker.enableAutoActivityTracking(true);

    Tracker tracker_ = this.tracker;
    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

    // Custom dimension 1 is sent with a null value in the first screen-view hit.
    builder.setCustomDimension(1, null);
    Map<String, String> map = builder.build();

    tracker_.send(map);
  }


  public final void setScreenName(String screenName)
  {
    Timber.i("Setting screen name: %s", screenName);
    // Setting &cd on the tracker keeps it, so every later hit carries this screen name until it is
    // changed.
    tracker.set("&cd", screenName);
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }


  public final void sendEvent(String category, String action, String label)
  {
    tracker.send(new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .setLabel(label).build());
  }
}
