/*
 * Handles any uncaught exception by logging it, then trying to restart the app at the login screen
 * and killing the process. A lifecycle callback keeps track of the activity that is currently
 * resumed. If one exists, it launches the login intent from that activity and finishes it.
 * Otherwise it launches from the application context. If the restart itself throws, the error goes
 * to Log and Crashlytics, and the handler that was the default before this one takes over. The
 * restarting flag makes any later crash after the first one only get logged.
 */
package se.dravavia.tesapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import se.dravavia.tesapp.activities.base.BaseActivity;

/**
 * Exception handler that handles a crash in the app and restarts it if possible.
 *
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler
{
  /**
   * Read in the constructor, so it is whichever handler was the default before TESApp installs
   * this one.
   */
  private final Thread.UncaughtExceptionHandler defaultHandler;
  private TESApp application;
  /**
   * Set on resume and cleared on pause, so it is null whenever no activity is in the foreground.
   */
  private Activity currentActivity;

  private volatile boolean restarting;

  public CrashHandler(TESApp application) {
    this.application = application;
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      }

      @Override
      public void onActivityStarted(Activity activity) {
      }

      @Override
      public void onActivityResumed(Activity activity) {
        currentActivity = activity;
      }

      @Override
      public void onActivityPaused(Activity activity) {
        currentActivity = null;
      }

      @Override
      public void onActivityStopped(Activity activity) {
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
      }
    });
  }

  @SuppressLint("LogNotTimber")
  @Override
  public synchronized void uncaughtException(Thread thread, Throwable throwable) {

    try {
      Log.e("ExceptionHandler", "Uncaught exception", throwable);

      // A second crash during a restart is only logged and returns here without starting another
      // restart.
      if (restarting) {
        return;
      }

      restarting = true;

      if (currentActivity != null) {
        // An activity whose intent already carries the intent_restarted extra is not relaunched;
        // the process is still killed below.
        if (!currentActivity.getIntent().hasExtra("intent_restarted")) {
          Intent intent = BaseActivity.createLoginIntent(currentActivity);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          currentActivity.startActivity(intent);
          currentActivity.finish();
        }
      } else {
        if (application == null) {
          defaultHandler.uncaughtException(thread, throwable);
          return;
        }
        Intent intent = BaseActivity.createLoginIntent(application);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
      }
    } catch (Throwable ex) {
      // This block is wrapped again so that a failure while logging cannot stop the crash from
      // being handed to the previous handler.
      try {
        Log.wtf("ExceptionHandler", "Recovery error", ex);
        Crashlytics.getInstance().core.log("Error when trying to restart after catching crash:");
        Crashlytics.getInstance().core.logException(ex);
      } catch (Throwable e) {
        Log.wtf("ExceptionHandler", "Log error", e);
      }
      defaultHandler.uncaughtException(thread, throwable);
      return;
    }
    // This runs only when the restart succeeds; killing the process ensures the login activity
    // starts in a fresh process. The process exits with status 10.
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(10);
  }
}
