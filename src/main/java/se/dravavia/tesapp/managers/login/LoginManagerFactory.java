/*
 * Builds a LoginManager on request from Dagger-supplied dependencies. The constructor only keeps
 * twenty-two Provider objects, so nothing is resolved when the factory is created. When get() is
 * called, each provider is asked once, in field order, and the results are handed positionally to
 * the LoginManager constructor. Every call to get() therefore constructs a new LoginManager.
 * Whether the dependencies inside it are shared instances depends on how their own providers are
 * bound.
 */
package se.dravavia.tesapp.managers.login;

import android.app.AlarmManager;
import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import se.dravavia.tesapp.actions.PhoneInfoProvider;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.actions.ConnectionStatusPresenter;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.DepartmentDataLoader;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.ForegroundActivityTracker;
import se.dravavia.tesapp.managers.NotificationHelper;
import se.dravavia.tesapp.managers.alarm.AlarmHandler;
import se.dravavia.tesapp.managers.beacon.BatteryScanScheduler;
import se.dravavia.tesapp.managers.wakelock.WakeLockManager;
import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.AlarmScheduler;

/**
 * Implements the raw dagger.internal.Factory type, so get() is declared to return Object and
 * callers must cast the result to LoginManager.
 */
public final class LoginManagerFactory implements Factory {
    /**
     * One provider per dependency. The fields are final and set only in the constructor, so a
     * single factory can serve any number of get() calls without changing state.
     */
    private final Provider<WakeLockManager> wakeLockManagerProvider;
    private final Provider<SessionUserPrefs> sessionUserPrefsProvider;
    private final Provider<DataManager> dataManagerProvider;
    private final Provider<NotificationHelper> notificationHelperProvider;
    private final Provider<DepartmentDataLoader> departmentDataLoaderProvider;
    private final Provider<AccessControl> accessControlProvider;
    private final Provider<ApplicationSettings> applicationSettingsProvider;
    private final Provider<FeatureManager> featureManagerProvider;
    private final Provider<AlarmPlayer> alarmPlayerProvider;
    private final Provider<Context> contextProvider;
    private final Provider<AlarmManager> alarmManagerProvider;
    private final Provider<ForegroundActivityTracker> foregroundActivityTrackerProvider;
    private final Provider<PhoneInfoProvider> phoneInfoProviderProvider;
    private final Provider<ServerHandler> serverHandlerProvider;
    private final Provider<RealmFactory> realmFactoryProvider;
    private final Provider<ConnectionStatusPresenter> connectionStatusPresenterProvider;
    private final Provider<BatteryScanScheduler> batteryScanSchedulerProvider;
    private final Provider<ServerDataLoader> serverDataLoaderProvider;
    private final Provider<RemoteActionSender> remoteActionSenderProvider;
    private final Provider<AlarmScheduler> alarmSchedulerProvider;
    private final Provider<AlarmHandler> alarmHandlerProvider;
    private final Provider<VisitAlarmScheduler> visitAlarmSchedulerProvider;

    /**
     * Stores the providers without calling any of them, so building the factory creates no
     * dependencies. The parameter order is fixed, and reordering it means changing every call site
     * that constructs this factory.
     */
    public LoginManagerFactory(Provider<WakeLockManager> wakeLockManagerProvider, Provider<SessionUserPrefs> sessionUserPrefsProvider, Provider<DataManager> dataManagerProvider, Provider<NotificationHelper> notificationHelperProvider, Provider<DepartmentDataLoader> departmentDataLoaderProvider, Provider<AccessControl> accessControlProvider, Provider<ApplicationSettings> applicationSettingsProvider, Provider<FeatureManager> featureManagerProvider, Provider<AlarmPlayer> alarmPlayerProvider, Provider<Context> contextProvider, Provider<AlarmManager> alarmManagerProvider, Provider<ForegroundActivityTracker> foregroundActivityTrackerProvider, Provider<PhoneInfoProvider> phoneInfoProviderProvider, Provider<ServerHandler> serverHandlerProvider, Provider<RealmFactory> realmFactoryProvider, Provider<ConnectionStatusPresenter> connectionStatusPresenterProvider, Provider<BatteryScanScheduler> batteryScanSchedulerProvider, Provider<ServerDataLoader> serverDataLoaderProvider, Provider<RemoteActionSender> remoteActionSenderProvider, Provider<AlarmScheduler> alarmSchedulerProvider, Provider<AlarmHandler> alarmHandlerProvider, Provider<VisitAlarmScheduler> visitAlarmSchedulerProvider) {
        this.wakeLockManagerProvider = wakeLockManagerProvider;
        this.sessionUserPrefsProvider = sessionUserPrefsProvider;
        this.dataManagerProvider = dataManagerProvider;
        this.notificationHelperProvider = notificationHelperProvider;
        this.departmentDataLoaderProvider = departmentDataLoaderProvider;
        this.accessControlProvider = accessControlProvider;
        this.applicationSettingsProvider = applicationSettingsProvider;
        this.featureManagerProvider = featureManagerProvider;
        this.alarmPlayerProvider = alarmPlayerProvider;
        this.contextProvider = contextProvider;
        this.alarmManagerProvider = alarmManagerProvider;
        this.foregroundActivityTrackerProvider = foregroundActivityTrackerProvider;
        this.phoneInfoProviderProvider = phoneInfoProviderProvider;
        this.serverHandlerProvider = serverHandlerProvider;
        this.realmFactoryProvider = realmFactoryProvider;
        this.connectionStatusPresenterProvider = connectionStatusPresenterProvider;
        this.batteryScanSchedulerProvider = batteryScanSchedulerProvider;
        this.serverDataLoaderProvider = serverDataLoaderProvider;
        this.remoteActionSenderProvider = remoteActionSenderProvider;
        this.alarmSchedulerProvider = alarmSchedulerProvider;
        this.alarmHandlerProvider = alarmHandlerProvider;
        this.visitAlarmSchedulerProvider = visitAlarmSchedulerProvider;
    }

    /**
     * Resolves every dependency in the sequence written below and then builds the manager. Order
     * matters only if a provider has side effects or builds on another one, since each provider
     * runs before those listed after it. If any provider throws, the exception leaves get() before
     * a LoginManager is constructed.
     */
    @Override
    public final Object get() {
        WakeLockManager wakeLockManager = this.wakeLockManagerProvider.get();
        SessionUserPrefs sessionUserPrefs = this.sessionUserPrefsProvider.get();
        DataManager dataManager = this.dataManagerProvider.get();
        NotificationHelper notificationHelper = this.notificationHelperProvider.get();
        DepartmentDataLoader departmentDataLoader = this.departmentDataLoaderProvider.get();
        AccessControl accessControl = this.accessControlProvider.get();
        ApplicationSettings applicationSettings = this.applicationSettingsProvider.get();
        FeatureManager featureManager = this.featureManagerProvider.get();
        AlarmPlayer alarmPlayer = this.alarmPlayerProvider.get();
        // Whatever Context the binding supplies is the one LoginManager receives; this factory
        // does not choose between application and other contexts.
        Context context = this.contextProvider.get();
        // The alarm manager is fetched but not passed on.
        this.alarmManagerProvider.get();
        ForegroundActivityTracker foregroundActivityTracker = this.foregroundActivityTrackerProvider.get();
        PhoneInfoProvider phoneInfoProvider = this.phoneInfoProviderProvider.get();
        ServerHandler serverHandler = this.serverHandlerProvider.get();
        RealmFactory realmFactory = this.realmFactoryProvider.get();
        ConnectionStatusPresenter connectionStatusPresenter = this.connectionStatusPresenterProvider.get();
        BatteryScanScheduler batteryScanScheduler = this.batteryScanSchedulerProvider.get();
        ServerDataLoader serverDataLoader = this.serverDataLoaderProvider.get();
        RemoteActionSender remoteActionSender = this.remoteActionSenderProvider.get();
        AlarmScheduler alarmScheduler = this.alarmSchedulerProvider.get();
        AlarmHandler alarmHandler = this.alarmHandlerProvider.get();
        VisitAlarmScheduler visitAlarmScheduler = this.visitAlarmSchedulerProvider.get();
        // Arguments are positional and follow the local variable order above. Adding a dependency
        // needs a matching field, constructor parameter, provider call and argument, each placed
        // in the slot the LoginManager constructor expects.
        return new LoginManager(wakeLockManager, sessionUserPrefs, dataManager, notificationHelper, departmentDataLoader, accessControl, applicationSettings, featureManager, alarmPlayer, context, foregroundActivityTracker, phoneInfoProvider, serverHandler, realmFactory, connectionStatusPresenter, batteryScanScheduler, serverDataLoader, remoteActionSender, alarmScheduler, alarmHandler, visitAlarmScheduler);
    }
}
