/*
 * Static setters, one per dependency, write BaseActivity's protected fields from inside its
 * package. Each one simply assigns, so a null argument is stored as it is. Seven fields are
 * covered; loginManager, which is public, has no setter.
 */
package se.dravavia.tesapp.activities.base;

import se.dravavia.tesapp.AnalyticsTracker;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.views.dialogs2.Toaster;

public final class BaseActivityInjector {
    public static void setDataManager(BaseActivity activity, DataManager dataManager) {
        activity.dataManager = dataManager;
    }

    public static void setMessages(BaseActivity activity, Toaster toast) {
        activity.messages = toast;
    }

    public static void setModules(BaseActivity activity, AccessControl modules) {
        activity.modules = modules;
    }

    public static void setFeatureChecker(BaseActivity activity, FeatureManager featureChecker) {
        activity.featureChecker = featureChecker;
    }

    public static void setNavigator(BaseActivity activity, Navigator navigator) {
        activity.navigator = navigator;
    }

    public static void setAnalytics(BaseActivity activity, AnalyticsTracker analytics) {
        activity.analytics = analytics;
    }

    /**
     * This is the object that onResume and onPause tell about foreground changes.
     */
    public static void setSessionManager(BaseActivity activity, AlarmPlayer sessionManager) {
        activity.sessionManager = sessionManager;
    }
}
