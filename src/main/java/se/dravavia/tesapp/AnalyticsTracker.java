package se.dravavia.tesapp;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.l;

import java.util.Map;

public final class AnalyticsTracker
{
  private final com.google.android.gms.analytics.d_2 analytics;
  public final com.google.android.gms.analytics.h tracker;

  public AnalyticsTracker(Context context)
  {
    this.analytics = com.google.android.gms.analytics.d_2.a(context);
    this.tracker = analytics.a("UA-00000000-0");

    com.google.android.gms.analytics.h tracker = this.tracker;
    synchronized(tracker)
    {
      boolean val = tracker.e != null;
      if(val != true)
      {
        final Context context1 = tracker.g.a;
        final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        tracker.e = (new com.google.android.gms.analytics.c_2(tracker, uncaughtExceptionHandler, context1));
        Thread.setDefaultUncaughtExceptionHandler(tracker.e);
        tracker.b("Uncaught exceptions will be reported to Google Analytics");
      }
    }
    tracker.a = true;

    final com.google.android.gms.analytics.h.a_2 trackerListener = tracker.d;
    trackerListener.a = true;
    long dispatchTimeMs = trackerListener.b;
    if(dispatchTimeMs < 0L && !trackerListener.a) {
      final com.google.android.gms.analytics.d_2 ga = trackerListener.g.d();
      com.google.android.gms.analytics.h.a_2 lis = trackerListener.this$0.d;
      ga.b.remove(lis);
    }
    else {
      com.google.android.gms.analytics.d_2 ga = trackerListener.g.d();
      com.google.android.gms.analytics.h.a_2 lis = trackerListener.this$0.d;
      ga.b.add(lis);
      Context con = ga.f.a;
      if(con instanceof Application)
      {
        Application application = (Application)con;
        if(!ga.c)
        {
          application.registerActivityLifecycleCallbacks(ga.new b_2());
          ga.c = true;
        }
      }
    }
    com.google.android.gms.analytics.h tracker_ = this.tracker;
    com.google.android.gms.analytics.e_2.c_2<com.google.android.gms.analytics.e_2.d_2> builder = new com.google.android.gms.analytics.e_2.d_2();

    builder.a(l.a("&cd", 1), null);
    Map map = ((com.google.android.gms.analytics.e_2.d_2)builder).a();

    tracker_.a(map);
  }


  public final void setScreenName(String screenName)
  {
    e.a.a_2.c("Setting screen name: %s", screenName);
    tracker.a("&cd", screenName);
    tracker.a(new com.google.android.gms.analytics.e_2.d_2().a());
  }


  public final void sendEvent(String category, String action, String label)
  {
    tracker.a(new com.google.android.gms.analytics.e_2.a_2()
        .a(category)
        .b(action)
        .c(label).a());
  }
}
