/*
 * Tracks the activity that last reported being created, started, resumed or paused, and clears it
 * only when that activity is destroyed. startActivity launches from the tracked activity and then
 * finishes it, so the new screen replaces the old one. With no activity tracked, it launches from
 * the application context with the new-task flag.
 */
package se.dravavia.tesapp.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import se.dravavia.tesapp.TESApp;

public final class ForegroundActivityTracker implements Application.ActivityLifecycleCallbacks {
    private TESApp app;
    private Activity currentActivity;

    public ForegroundActivityTracker(TESApp app) {
        this.app = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void startActivity(Intent intent) {
        if (currentActivity == null) {
            // The new-task flag is needed because the application context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        } else {
            currentActivity.startActivity(intent);
            currentActivity.finish();
        }
    }

}
