/*
 * Defines the application-wide component. Besides the member injections inherited from
 * AppInjector, it exposes getters through which callers obtain shared managers, settings, storage
 * and helpers, plus one method that yields a per-activity component.
 */
package se.dravavia.tesapp.component;

import se.dravavia.tesapp.AnalyticsTracker;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.activities.errors.Navigator;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.di.activity.ActivityComponent;
import se.dravavia.tesapp.di.activity.ActivityModule;
import se.dravavia.tesapp.domain.AlarmWorkflow;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.NotificationHelper;
import se.dravavia.tesapp.managers.lock.LockManager;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.views.dialogs2.Toaster;

public interface ApplicationComponent extends AppInjector {
    /**
     * Unlike the void inject overloads, this one takes an ActivityModule and returns an
     * ActivityComponent, which is the entry point to the activity-level bindings.
     */
    ActivityComponent inject(ActivityModule module);

    /**
     * Each getter hands back an instance of its declared return type, so callers should rely on
     * that type rather than on the getter's name.
     */
    LoginManager getLoginService();

    LockManager getDataSyncManager();

    DataManager getDataManager();

    RemoteActionSender getConnectionService();

    Toaster getViewFactory();

    SessionUserPrefs getLoginState();

    ApplicationSettings getApplicationSettings();

    RealmFactory getRealmFactory();

    NotificationHelper getNetworkManager();

    AlarmPlayer getSessionManager();

    AnalyticsTracker getAppContainer();

    Navigator getActivityContext();

    AlarmWorkflow getDomainRepository();
    FeatureManager getDomainService();
}
