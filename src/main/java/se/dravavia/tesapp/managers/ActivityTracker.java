/*
 * Keeps a reference to the activity that most recently reported being created, started, resumed or
 * paused, and uses it to launch intents. The constructor registers the tracker with the
 * application, so only lifecycle events after construction reach it. A stop or destroy clears the
 * reference only when it comes from the activity currently held. startActivity launches from the
 * held activity, or from the application context when none is held.
 */
package se.dravavia.tesapp.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import se.dravavia.tesapp.TESApp;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private TESApp app;
    private Activity currentActivity;

    public ActivityTracker(TESApp app) {
        this.app = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An older activity that stops after a newer one has started leaves the newer reference in
        // place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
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
            //Required for starting activities from non-activity context
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            app.startActivity(intent);
        } else {
            currentActivity.startActivity(intent);
        }
    }
}
