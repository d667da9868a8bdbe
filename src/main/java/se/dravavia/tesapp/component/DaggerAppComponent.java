/*
 * Builds and hands out the app's object graph at three levels: application, activity and fragment.
 * The constructor turns a Builder's AppModule and RestComponent into a chain of Provider fields.
 * Most are wrapped in Dagger's DoubleCheck, which returns one shared instance from the first get
 * on, while the rest ask their factory again on every get. inject(ActivityModule) opens an
 * ActivitySubcomponentImpl for one activity, and its getSessionComponent opens a
 * FragmentSubcomponentImpl; both inner classes read the outer fields directly, so application
 * objects are shared by every screen while per-activity and per-fragment objects are not. The
 * remaining getters and inject methods fill fields of services, receivers and views, and several
 * of them build a fresh LoginManager, RemoteActionSender, BatteryScanScheduler or AlarmScheduler
 * on each call from the shared pieces.
 */
package se.dravavia.tesapp.component;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.dravavia.android.ble.LockConnection;
import se.dravavia.tesapp.AlarmScheduler;
import se.dravavia.tesapp.AnalyticsFactory;
import se.dravavia.tesapp.AnalyticsTracker;
import se.dravavia.tesapp.SchedulerFactory;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.base.ActivityFieldSetter;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.activities.base.BaseActivityInjector;
import se.dravavia.tesapp.activities.base.BeaconAlarmActivity;
import se.dravavia.tesapp.activities.errors.LockAssistant;
import se.dravavia.tesapp.activities.errors.LockAssistantFactory;
import se.dravavia.tesapp.activities.errors.NavigatorFactory;
import se.dravavia.tesapp.activities.errors.VisitStarter;
import se.dravavia.tesapp.activities.errors.VisitStarterFactory;
import se.dravavia.tesapp.background.receivers.AlarmReminderReceiver;
import se.dravavia.tesapp.background.receivers.BeaconBatteryReceiver;
import se.dravavia.tesapp.background.receivers.BootReceiver;
import se.dravavia.tesapp.background.receivers.FinishPresenceReminderReceiver;
import se.dravavia.tesapp.background.receivers.PresenceReminderReceiver;
import se.dravavia.tesapp.background.receivers.SMSReceiver;
import se.dravavia.tesapp.background.receivers.SMSReceiverInjector;
import se.dravavia.tesapp.background.services.AlarmRevokeService;
import se.dravavia.tesapp.background.services.AppGcmListenerService;
import se.dravavia.tesapp.background.services.AppRegistrationIntentService;
import se.dravavia.tesapp.background.services.BeaconService;
import se.dravavia.tesapp.background.services.KeepAliveService;
import se.dravavia.tesapp.background.services.RequestMessageService;
import se.dravavia.tesapp.di.activity.ActivityComponent;
import se.dravavia.tesapp.di.activity.ActivityModule;
import se.dravavia.tesapp.di.activity.BaseActivityProvider;
import se.dravavia.tesapp.di.activity.GrantedServicesProvider;
import se.dravavia.tesapp.di.activity.GroupedVisitProvider;
import se.dravavia.tesapp.di.activity.ManagerServiceProvider;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.ApplicationSettings_Factory;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.DataManager_Factory;
import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.data.realm.RealmFactory_Factory;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.AccessControlProvider;
import se.dravavia.tesapp.domain.AlarmWorkflow;
import se.dravavia.tesapp.domain.AlarmWorkflowProvider;
import se.dravavia.tesapp.domain.AttachmentManager;
import se.dravavia.tesapp.domain.AttachmentManagerProvider;
import se.dravavia.tesapp.domain.ColleagueScheduleDomain;
import se.dravavia.tesapp.domain.ColleagueScheduleDomainFactory;
import se.dravavia.tesapp.domain.DepartmentDataLoader;
import se.dravavia.tesapp.domain.DepartmentDataLoaderProvider;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.domain.FeatureManagerProvider;
import se.dravavia.tesapp.domain.LssWorkShiftManager;
import se.dravavia.tesapp.domain.LssWorkShiftManagerFactory;
import se.dravavia.tesapp.domain.MessageDomain;
import se.dravavia.tesapp.domain.MessageDomainFactory;
import se.dravavia.tesapp.domain.NoteDomain;
import se.dravavia.tesapp.domain.NoteDomainFactory;
import se.dravavia.tesapp.domain.PerformerRelayDomain;
import se.dravavia.tesapp.domain.PerformerRelayDomainFactory;
import se.dravavia.tesapp.domain.PresenceDomain;
import se.dravavia.tesapp.domain.PresenceDomainFactory;
import se.dravavia.tesapp.domain.PunchClockManager;
import se.dravavia.tesapp.domain.PunchClockManagerProvider;
import se.dravavia.tesapp.domain.ServiceListBuilder;
import se.dravavia.tesapp.domain.ServiceListBuilderFactory;
import se.dravavia.tesapp.domain.VisitDomain;
import se.dravavia.tesapp.domain.VisitDomainFactory;
import se.dravavia.tesapp.fragments.UnsentMessagesDialog;
import se.dravavia.tesapp.fragments.alarm.AlarmFragment;
import se.dravavia.tesapp.fragments.alarm.AlarmFragmentBinder;
import se.dravavia.tesapp.fragments.alarm.AlarmPresenterFactory;
import se.dravavia.tesapp.fragments.alarmhistory.BaseAlarmPresenterFactory;
import se.dravavia.tesapp.fragments.alarmhistory.AlarmHistoryFragment;
import se.dravavia.tesapp.fragments.alarmhistory.AlarmHistoryPresenterFactory;
import se.dravavia.tesapp.fragments.alarmhistory.AlarmHistoryPresenterImpl;
import se.dravavia.tesapp.fragments.alarmlist.AlarmListFragment;
import se.dravavia.tesapp.fragments.alarmlist.AlarmListPresenterImplFactory;
import se.dravavia.tesapp.fragments.alarmlist.AlarmListPresenterImpl;
import se.dravavia.tesapp.fragments.alarmlog.AlarmLogPresenterFactory;
import se.dravavia.tesapp.fragments.base.DialogFragmentInjector;
import se.dravavia.tesapp.fragments.chat.ChatFragment;
import se.dravavia.tesapp.fragments.chat.ChatPresenter;
import se.dravavia.tesapp.fragments.chat.ChatPresenterFactory;
import se.dravavia.tesapp.fragments.chat.ChatPresenterImpl;
import se.dravavia.tesapp.fragments.colleagues.ColleaguesFragment;
import se.dravavia.tesapp.fragments.colleagues.ColleaguesPresenterFactory;
import se.dravavia.tesapp.fragments.colleagues.ColleaguesPresenterImpl;
import se.dravavia.tesapp.fragments.login.AppDownloadFragment;
import se.dravavia.tesapp.fragments.login.AppDownloadPresenter;
import se.dravavia.tesapp.fragments.login.AppDownloadPresenterFactory;
import se.dravavia.tesapp.fragments.maintablet.MainTabletPresenterImpl;
import se.dravavia.tesapp.fragments.firmware.FirmwareUpgradeFragment;
import se.dravavia.tesapp.fragments.firmware.FirmwareUpgradePresenterFactory;
import se.dravavia.tesapp.fragments.lock.history.LockHistoryFragment;
import se.dravavia.tesapp.fragments.lock.history.LockHistoryPresenterFactory;
import se.dravavia.tesapp.fragments.lock.history.LockHistoryPresenterImpl;
import se.dravavia.tesapp.fragments.lockinstall.LockInstallFragment;
import se.dravavia.tesapp.fragments.lockinstall.LockInstallPresenterFactory;
import se.dravavia.tesapp.fragments.locklist.LockListFragment;
import se.dravavia.tesapp.fragments.locklist.LockListPresenterFactory;
import se.dravavia.tesapp.fragments.locklist.LockListPresenterImpl;
import se.dravavia.tesapp.fragments.lockscan.LockSearchFragment;
import se.dravavia.tesapp.fragments.presence.PresencePresenterFactory;
import se.dravavia.tesapp.fragments.presence.PresencePresenter;
import se.dravavia.tesapp.fragments.lockinstall2.LockSettingsFragment;
import se.dravavia.tesapp.fragments.lockscan.LockSearchPresenterFactory;
import se.dravavia.tesapp.fragments.lockscan.LockSearchPresenterImpl;
import se.dravavia.tesapp.fragments.login.LoginContract;
import se.dravavia.tesapp.fragments.login.LoginFragment;
import se.dravavia.tesapp.fragments.login.LoginPresenter_Factory;
import se.dravavia.tesapp.fragments.login.LoginPresenter;
import se.dravavia.tesapp.fragments.login.LoginSettingsFragment;
import se.dravavia.tesapp.fragments.login.LoginSettingsPresenterImpl_Factory;
import se.dravavia.tesapp.fragments.login.LoginSettingsPresenterImpl;
import se.dravavia.tesapp.fragments.maintablet.MainTabletFragment;
import se.dravavia.tesapp.fragments.maintablet.MainTabletPresenterFactory;
import se.dravavia.tesapp.fragments.lss.shifthistory.ShiftHistoryPresenterFactory;
import se.dravavia.tesapp.fragments.lss.shifthistory.ShiftHistoryPresenterImpl;
import se.dravavia.tesapp.fragments.lss.start.LssStartFragment;
import se.dravavia.tesapp.fragments.lss.start.LssStartPresenterFactory;
import se.dravavia.tesapp.fragments.lss.start.LssStartPresenterImpl;
import se.dravavia.tesapp.fragments.lssworkshift.LssWorkShiftFragment;
import se.dravavia.tesapp.fragments.lssworkshift.LssWorkShiftPresenterFactory;
import se.dravavia.tesapp.fragments.lssworkshift.LssWorkShiftPresenterImpl;
import se.dravavia.tesapp.fragments.main.MainFragment;
import se.dravavia.tesapp.fragments.main.MainPresenterFactory;
import se.dravavia.tesapp.fragments.main.person.PersonListFragment;
import se.dravavia.tesapp.fragments.main.person.PersonPresenterFactory;
import se.dravavia.tesapp.fragments.main.person.PersonPresenter;
import se.dravavia.tesapp.fragments.main.timeline.ApproveTimelineFragment;
import se.dravavia.tesapp.fragments.main.timeline.ApproveTimelinePresenterFactory;
import se.dravavia.tesapp.fragments.main.timeline.TimelineFragmentPresenterFactory;
import se.dravavia.tesapp.fragments.main.timeline.PersonTimelinePresenter;
import se.dravavia.tesapp.fragments.main.timeline.TimelineFragment2;
import se.dravavia.tesapp.fragments.main.timeline.TimelineListPresenterFactory;
import se.dravavia.tesapp.fragments.main.timeline.TimelineListPresenter;
import se.dravavia.tesapp.fragments.main.timeline.TimelineFragment;
import se.dravavia.tesapp.fragments.main.timeline.TimelineLoader;
import se.dravavia.tesapp.fragments.main.timeline.TimelineLoaderFactory;
import se.dravavia.tesapp.fragments.main.timeline.TimelinePresenterFactory;
import se.dravavia.tesapp.fragments.main.timeline.VisitApprovalControllerFactory;
import se.dravavia.tesapp.fragments.main.timeline.VisitApprovalController;
import se.dravavia.tesapp.fragments.messages.AttachmentSaverFactory;
import se.dravavia.tesapp.fragments.messages.AttachmentSaver;
import se.dravavia.tesapp.fragments.messages.MessageDialog;
import se.dravavia.tesapp.fragments.messages.MessageListFragment;
import se.dravavia.tesapp.fragments.messages.MessageListPresenterImpl_Factory;
import se.dravavia.tesapp.fragments.messages.MessageListPresenterImpl;
import se.dravavia.tesapp.fragments.messages.MessageDialogPresenter_Factory;
import se.dravavia.tesapp.fragments.messages.MessageDialogPresenter;
import se.dravavia.tesapp.fragments.person.RfidRegistrationFragment;
import se.dravavia.tesapp.fragments.person.RfidRegistrationPresenterFactory;
import se.dravavia.tesapp.fragments.person.RfidRegistrationPresenter;
import se.dravavia.tesapp.fragments.person.PersonInfoFragment;
import se.dravavia.tesapp.fragments.person.PersonInfoPresenterFactory;
import se.dravavia.tesapp.fragments.personnelactivity.PersonnelActivityFragment;
import se.dravavia.tesapp.fragments.personnelactivity.ActivityPresenterFactory;
import se.dravavia.tesapp.fragments.personnelactivity.ActivityPresenter;
import se.dravavia.tesapp.fragments.service.ServiceSelectionFragment;
import se.dravavia.tesapp.fragments.service.ServiceSelectionPresenterFactory;
import se.dravavia.tesapp.fragments.service.ServiceSelectionPresenterImpl;
import se.dravavia.tesapp.fragments.settings.SettingsFragment;
import se.dravavia.tesapp.fragments.settings.SettingsPresenterFactory;
import se.dravavia.tesapp.fragments.relay.RelayPlaybackDialog;
import se.dravavia.tesapp.fragments.relay.RelayPresenterFactory;
import se.dravavia.tesapp.fragments.relay.RelayPresenter;
import se.dravavia.tesapp.fragments.relay.RelayRecordFragment;
import se.dravavia.tesapp.fragments.relay.RelayPresenterFactory2;
import se.dravavia.tesapp.fragments.relay.RelayPresenter2;
import se.dravavia.tesapp.fragments.relay.VisitFragment;
import se.dravavia.tesapp.fragments.relay.VisitEditFragment;
import se.dravavia.tesapp.fragments.relay.VisitPresenterFactory;
import se.dravavia.tesapp.fragments.relay.VisitPresenterFactory2;
import se.dravavia.tesapp.fragments.relay.VisitPresenter2;
import se.dravavia.tesapp.fragments.persons.PersonSelectionFragment;
import se.dravavia.tesapp.fragments.persons.PersonSelectionPresenterFactory;
import se.dravavia.tesapp.callbacks.PersonSearchPresenter;
import se.dravavia.tesapp.fragments.workshift.WorkShiftPresenterFactory;
import se.dravavia.tesapp.managers.ActivityTracker;
import se.dravavia.tesapp.managers.ActivityTrackerFactory;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.AlarmPlayerFactory;
import se.dravavia.tesapp.managers.AlarmSoundUriResolver;
import se.dravavia.tesapp.managers.ForegroundActivityTracker;
import se.dravavia.tesapp.managers.ForegroundActivityTrackerFactory;
import se.dravavia.tesapp.managers.AlarmSoundUriResolverFactory;
import se.dravavia.tesapp.managers.NotificationHelper;
import se.dravavia.tesapp.managers.NotificationHelperFactory;
import se.dravavia.tesapp.managers.alarm.AlarmDispatcher;
import se.dravavia.tesapp.managers.alarm.AlarmDispatcherFactory;
import se.dravavia.tesapp.managers.alarm.AlarmHandler;
import se.dravavia.tesapp.managers.alarm.RevokeTimerManager;
import se.dravavia.tesapp.managers.alarm.RevokeTimerManagerFactory;
import se.dravavia.tesapp.managers.beacon.BatteryScanScheduler;
import se.dravavia.tesapp.managers.beacon.BatteryScanSchedulerFactory;
import se.dravavia.tesapp.managers.lock.LockManager;
import se.dravavia.tesapp.managers.lock.LockManagerProvider;
import se.dravavia.tesapp.managers.lock.LockScanner;
import se.dravavia.tesapp.managers.lock.LockScannerFactory;
import se.dravavia.tesapp.managers.ace.AceFirmwareUpgrade;
import se.dravavia.tesapp.managers.ace.AceFirmwareUpgradeFactory;
import se.dravavia.tesapp.managers.ace.AceLockOperation;
import se.dravavia.tesapp.managers.ace.AceLockOperationFactory;
import se.dravavia.tesapp.managers.ace.AceSet;
import se.dravavia.tesapp.managers.ace.AceSetFactory;
import se.dravavia.tesapp.managers.lock.bt.session.BtLockManager;
import se.dravavia.tesapp.managers.lock.bt.session.BtLockManagerFactory;
import se.dravavia.tesapp.managers.lock.bt.session.BtLockUpgradeCommunicator;
import se.dravavia.tesapp.managers.lock.bt.session.BtLockUpgradeCommunicatorFactory;
import se.dravavia.tesapp.managers.lock.bt.session.BtSettingsManager;
import se.dravavia.tesapp.managers.lock.bt.session.BtSettingsManagerFactory;
import se.dravavia.tesapp.managers.gearlock.GearLockOpenCommunicator;
import se.dravavia.tesapp.managers.gearlock.GearLockOpenCommunicatorFactory;
import se.dravavia.tesapp.managers.gearlock.GearLockSettingsCommunicator;
import se.dravavia.tesapp.managers.gearlock.GearLockSettingsCommunicatorFactory;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.managers.login.LoginManagerFactory;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.login.SessionUserPrefsFactory;
import se.dravavia.tesapp.managers.login.VisitAlarmScheduler;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.managers.wakelock.WakeLockManager;
import se.dravavia.tesapp.managers.wakelock.WakeLockManagerFactory;
import se.dravavia.tesapp.fragments.alarmhistory.BaseAlarmPresenter;
import se.dravavia.tesapp.callbacks.AlarmListPresenter;
import se.dravavia.tesapp.fragments.alarmlog.AlarmLogPresenter;
import se.dravavia.tesapp.fragments.alarm.AlarmPresenter;
import se.dravavia.tesapp.fragments.main.timeline.ApproveTimelinePresenter;
import se.dravavia.tesapp.fragments.firmware.FirmwareUpgradePresenter;
import se.dravavia.tesapp.fragments.lockinstall.LockInstallPresenter;
import se.dravavia.tesapp.fragments.main.MainPresenter;
import se.dravavia.tesapp.callbacks.PasswordPresenter;
import se.dravavia.tesapp.fragments.person.PersonInfoPresenter;
import se.dravavia.tesapp.fragments.settings.SettingsPresenter;
import se.dravavia.tesapp.fragments.main.timeline.TimelinePresenter;
import se.dravavia.tesapp.fragments.relay.VisitPresenter;
import se.dravavia.tesapp.fragments.workshift.WorkShiftPresenter;
import se.dravavia.tesapp.actions.ConnectionStatusPresenter;
import se.dravavia.tesapp.actions.DataSaver;
import se.dravavia.tesapp.actions.DataSaverFactory;
import se.dravavia.tesapp.actions.PhoneInfoProvider;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.actions.RemoteActionSenderFactory;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.actions.ServerDataLoaderFactory;
import se.dravavia.tesapp.tesrest.RestComponent;
import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.util.BluetoothChecker;
import se.dravavia.tesapp.util.BluetoothCheckerProvider;
import se.dravavia.tesapp.util.MainHandler;
import se.dravavia.tesapp.util.MainHandlerProvider;
import se.dravavia.tesapp.views.drawer.DrawerController;
import se.dravavia.tesapp.views.dialogs2.Toaster;
import se.dravavia.tesapp.views.dialogs2.ToasterFactory;

/**
 * Root of the graph. Every Provider field is assigned once in the constructor and never
 * reassigned, and the inner component classes read these fields through DaggerAppComponent.this. A
 * field wrapped in DoubleCheck therefore gives one object for the life of this instance, whichever
 * activity, fragment or service asks for it. Field names often do not match their types, so go by
 * the declared type when tracing what a field yields.
 */
public final class DaggerAppComponent implements ApplicationComponent {
    /**
     * Source of the TESApp instance. Many factories below take it through a raw (Provider) cast,
     * because Java generics are invariant and a Provider<TESApp> cannot otherwise be passed where
     * a Provider<Context> or a similar type is expected.
     */
    Provider<TESApp> application;
    private Provider<PowerManager> powerManager;
    Provider<WakeLockManager> wakeLockManager;
    Provider<SessionUserPrefs> loginSessionManager;
    private Provider<RealmFactory> realmFactory;
    /**
     * Despite its name, this yields the shared MainHandler. It is read by DataManager, the lock
     * operation factories, the connection status presenter and several fragment presenters.
     */
    Provider<MainHandler> settingsProvider;
    Provider<DataManager> dataManager;
    private Provider<NotificationManager> notificationManager;
    Provider<AccessControl> accessControl;
    Provider<NotificationHelper> notificationHelper;
    /**
     * Yields the shared DataSaver, built from the RealmFactory and NotificationHelper. It is
     * consumed by the AlarmDispatcher and ServerDataLoader factories.
     */
    private Provider<DataSaver> pushNotifier;
    Provider<ServerHandler> serverHandler;
    Provider<ApplicationSettings> applicationSettings;
    /**
     * Yields the shared AlarmSoundUriResolver. It is the fifth input to each RemoteActionSender,
     * both the one from the factory and the one built by getConnectionService.
     */
    private Provider<AlarmSoundUriResolver> sessionHandler;
    Provider<RemoteActionSender> remoteActionSender;
    Provider<MessageDomain> messageDomain;
    private Provider<AlarmManager> alarmManager;
    Provider<RevokeTimerManager> revokeTimerManager;
    Provider<Toaster> toaster;
    Provider<AlarmPlayer> alarmPlayer;
    /**
     * Yields the shared ActivityTracker. Its only consumer in this class is the AlarmDispatcher
     * factory.
     */
    private Provider<ActivityTracker> scheduler;
    Provider<AlarmDispatcher> alarmDispatcher;
    Provider<ServerDataLoader> serverDataLoader;
    /**
     * Kept so that methods on this class can call getServerHandler directly, as getLoginService,
     * getConnectionService and several inject methods do, rather than go through the serverHandler
     * provider.
     */
    private RestComponent restComponent;
    Provider<FeatureManager> featureManager;
    Provider<ColleagueScheduleDomain> colleagueScheduleDomain;
    Provider<DepartmentDataLoader> departmentDataLoader;
    /**
     * Yields the shared ForegroundActivityTracker. It goes to LoginManager, both through
     * loginManagerProvider and through getLoginService.
     */
    private Provider<ForegroundActivityTracker> dataStore;
    Provider<TelephonyManager> telephonyManager;
    Provider<PhoneInfoProvider> phoneInfoProvider;
    Provider<ConnectionStatusPresenter> connectionStatusPresenter;
    Provider<VisitAlarmScheduler> visitAlarmScheduler;
    /**
     * Yields the shared LockConnection. It is handed to the AceLockOperation, AceSet and
     * AceFirmwareUpgrade factories.
     */
    private Provider<LockConnection> bluetoothReceiverFactory;
    private Provider<AceLockOperation> aceLockOperation;
    private Provider<BtLockManager> btLockManager;
    private Provider<AceSet> aceSet;
    private Provider<BtSettingsManager> btSettingsManager;
    Provider<BluetoothAdapter> bluetoothAdapter;
    Provider<BluetoothChecker> bluetoothChecker;
    private Provider<AceFirmwareUpgrade> aceFirmwareUpgrade;
    private Provider<BtLockUpgradeCommunicator> btLockUpgradeCommunicator;
    private Provider<GearLockOpenCommunicator> gearLockOpenCommunicator;
    private Provider<GearLockSettingsCommunicator> gearLockSettingsCommunicator;
    Provider<LockManager> lockManager;
    /**
     * Yields the shared AnalyticsTracker. Every activity and fragment injection passes it on as
     * the analytics or app helper.
     */
    Provider<AnalyticsTracker> appProvider;
    Provider<BatteryScanScheduler> batteryScanScheduler;
    /**
     * Yields AlarmScheduler values and is not cached. It is handed to the presence domain, the
     * alarm list and alarm presenters, and loginManagerProvider. Component methods instead build
     * their own AlarmScheduler through createBeaconService.
     */
    Provider<AlarmScheduler> beaconService;
    Provider<LoginManager> loginManagerProvider;
    /**
     * Yields the errors-package Navigator, not the managers.navigation Navigator used by
     * activities. It is not cached, and it is the input from which each activity component derives
     * its own Navigator.
     */
    Provider<se.dravavia.tesapp.activities.errors.Navigator> activityComponentProvider;
    /**
     * Yields AlarmWorkflow values and is not cached. It is read by the alarm list and alarm
     * presenter factories; getDomainRepository builds its own AlarmWorkflow instead.
     */
    Provider<AlarmWorkflow> userDomain;

    /**
     * Non-private entry point. The byte value is ignored and only sets this signature apart from
     * the private constructor it delegates to.
     */
    public DaggerAppComponent(Builder builder, byte marker) {
        this(builder);
    }

    /**
     * Builds every application-level provider in dependency order. Each factory receives the
     * current value of the fields passed to it, so a field must already be assigned before any
     * later line hands it on. Moving a line above one of its inputs would give that factory null
     * instead of a provider. Nothing is created here, because the providers only run on their
     * first get.
     */
    private DaggerAppComponent(Builder builder) {
        // The Builder's field named application actually holds the AppModule. Both the TESApp
        // provider here and the VisitAlarmScheduler provider further down read from it.
        AppModule appModule = builder.application;
        // Every later use of the application object goes through this provider, so all consumers
        // share one TESApp.
        this.application = DoubleCheck.provider(new AppProvider(appModule));
        // The raw cast lets the TESApp provider stand in for a Context provider. The same pattern
        // recurs wherever a system service such as NotificationManager, AlarmManager or
        // TelephonyManager is derived from the application.
        this.powerManager = DoubleCheck.provider(new PowerManagerProvider((Provider) application));
        this.wakeLockManager = DoubleCheck.provider(new WakeLockManagerFactory((Provider) application, powerManager));
        this.loginSessionManager = DoubleCheck.provider(new SessionUserPrefsFactory((Provider) application));
        // The double cast, first to raw Provider and then to Provider<Context>, is needed because
        // RealmFactory_Factory.create declares a Provider<Context> parameter. ApplicationSettings
        // below uses the same step.
        this.realmFactory = DoubleCheck.provider(RealmFactory_Factory.create((Provider<Context>) (Provider) application));
        // Built from a static provider that takes no inputs, so this one does not depend on the
        // application object.
        this.settingsProvider = DoubleCheck.provider(MainHandlerProvider.getProvider());
        this.dataManager = DoubleCheck.provider(DataManager_Factory.create(realmFactory, settingsProvider));
        this.notificationManager = DoubleCheck.provider(new NotificationManagerProvider((Provider) application));
        this.accessControl = DoubleCheck.provider(new AccessControlProvider(dataManager, loginSessionManager));
        this.notificationHelper = DoubleCheck.provider(new NotificationHelperFactory((Provider) application, dataManager, notificationManager, accessControl));
        this.pushNotifier = DoubleCheck.provider(new DataSaverFactory(realmFactory, notificationHelper));
        // Not wrapped in DoubleCheck, so each get asks the RestComponent again and checks the
        // result for null. The provider keeps its own reference to builder.restComponent, so it
        // does not depend on the restComponent field, which is only set later.
        this.serverHandler = new RestServerHandlerProvider(builder.restComponent);
        this.applicationSettings = DoubleCheck.provider(ApplicationSettings_Factory.create((Provider<Context>) (Provider) application));
        this.sessionHandler = DoubleCheck.provider(new AlarmSoundUriResolverFactory((Provider) application, loginSessionManager, dataManager));
        // Not cached at this level, so every get goes back to the factory. The lock operations,
        // domains and presenters that take this provider each call it themselves, and no single
        // RemoteActionSender is enforced.
        this.remoteActionSender = new RemoteActionSenderFactory(loginSessionManager, serverHandler, applicationSettings, dataManager, sessionHandler);
        this.messageDomain = DoubleCheck.provider(new MessageDomainFactory(dataManager, remoteActionSender, loginSessionManager, serverHandler, realmFactory));
        this.alarmManager = DoubleCheck.provider(new AlarmManagerProvider((Provider) application));
        this.revokeTimerManager = DoubleCheck.provider(new RevokeTimerManagerFactory(alarmManager));
        this.toaster = DoubleCheck.provider(new ToasterFactory((Provider) application));
        this.alarmPlayer = DoubleCheck.provider(new AlarmPlayerFactory(realmFactory, (Provider) application, loginSessionManager, toaster, notificationHelper));
        // ActivityTrackerFactory and ForegroundActivityTrackerFactory accept the TESApp provider
        // without the raw cast that the other factories need.
        this.scheduler = DoubleCheck.provider(new ActivityTrackerFactory(application));
        this.alarmDispatcher = DoubleCheck.provider(new AlarmDispatcherFactory(dataManager, pushNotifier, revokeTimerManager, alarmPlayer, (Provider) application, accessControl, scheduler, loginSessionManager));
        this.serverDataLoader = DoubleCheck.provider(new ServerDataLoaderFactory(pushNotifier, serverHandler, accessControl, messageDomain, loginSessionManager, (Provider) alarmDispatcher));
        // Must be set before any method on this class calls restComponent.getServerHandler(). If
        // the Builder left it null, the first such call throws a NullPointerException.
        this.restComponent = builder.restComponent;
        this.featureManager = DoubleCheck.provider(new FeatureManagerProvider(dataManager));
        this.colleagueScheduleDomain = DoubleCheck.provider(new ColleagueScheduleDomainFactory(serverDataLoader));
        // Placed after serverDataLoader and colleagueScheduleDomain because both are passed in.
        // ColleagueScheduleDomain itself depends on serverDataLoader, so the order of these three
        // lines matters.
        this.departmentDataLoader = DoubleCheck.provider(new DepartmentDataLoaderProvider(serverDataLoader, dataManager, colleagueScheduleDomain));
        this.dataStore = DoubleCheck.provider(new ForegroundActivityTrackerFactory(application));
        this.telephonyManager = DoubleCheck.provider(new TelephonyManagerProvider((Provider) application));
        this.phoneInfoProvider = DoubleCheck.provider(new TelephonyServiceProvider(telephonyManager, (Provider) application));
        this.connectionStatusPresenter = DoubleCheck.provider(new CallServiceProvider(accessControl, alarmPlayer, settingsProvider));
        // Unlike the other factories, LoginControllerProvider receives the AppModule itself rather
        // than the application provider.
        this.visitAlarmScheduler = DoubleCheck.provider(new LoginControllerProvider(builder.application));
        this.bluetoothReceiverFactory = DoubleCheck.provider(new AndroidHelperProvider((Provider) application));
        // The eight lock helper providers from here to the GearLock settings line are not cached.
        // Only the LockManager that receives them is wrapped, so one LockManager holds these
        // providers and can obtain helpers from them on each request.
        this.aceLockOperation = new AceLockOperationFactory(dataManager, remoteActionSender, bluetoothReceiverFactory, settingsProvider, loginSessionManager);
        this.btLockManager = new BtLockManagerFactory(dataManager, remoteActionSender, serverDataLoader, loginSessionManager);
        this.aceSet = new AceSetFactory(dataManager, bluetoothReceiverFactory);
        this.btSettingsManager = new BtSettingsManagerFactory(dataManager);
        // The Bluetooth adapter comes from a static provider that takes no inputs. It is then
        // shared by the BluetoothChecker, AceFirmwareUpgrade and every activity's LockScanner.
        this.bluetoothAdapter = DoubleCheck.provider(BluetoothAdapterProvider.bluetoothAdapterProvider());
        this.bluetoothChecker = DoubleCheck.provider(new BluetoothCheckerProvider(toaster, bluetoothAdapter));
        this.aceFirmwareUpgrade = new AceFirmwareUpgradeFactory((Provider) application, dataManager, remoteActionSender, bluetoothReceiverFactory, settingsProvider, loginSessionManager, bluetoothAdapter);
        this.btLockUpgradeCommunicator = new BtLockUpgradeCommunicatorFactory(dataManager, remoteActionSender, serverDataLoader, loginSessionManager);
        this.gearLockOpenCommunicator = new GearLockOpenCommunicatorFactory(dataManager, remoteActionSender);
        this.gearLockSettingsCommunicator = new GearLockSettingsCommunicatorFactory(dataManager);
        // The single shared LockManager. It is returned by getDataSyncManager and fed to fragment
        // presenters for lock settings and firmware upgrade, and to each activity's LockAssistant.
        this.lockManager = DoubleCheck.provider(new LockManagerProvider(aceLockOperation, btLockManager, aceSet, btSettingsManager, bluetoothChecker, aceFirmwareUpgrade, btLockUpgradeCommunicator, gearLockOpenCommunicator, gearLockSettingsCommunicator));
        this.appProvider = DoubleCheck.provider(new AnalyticsFactory((Provider) application));
        this.batteryScanScheduler = new BatteryScanSchedulerFactory((Provider) application, featureManager);
        this.beaconService = new SchedulerFactory((Provider) application, alarmManager, loginSessionManager);
        // Not cached, so each get can yield its own LoginManager. This provider lists alarmManager
        // as an input, while getLoginService builds LoginManager by hand without it. When
        // LoginManager's constructor changes, both this factory call and getLoginService have to
        // change together.
        this.loginManagerProvider = new LoginManagerFactory(wakeLockManager, loginSessionManager, dataManager, notificationHelper, departmentDataLoader, accessControl, applicationSettings, featureManager, alarmPlayer, (Provider) application, alarmManager,
                dataStore, phoneInfoProvider, serverHandler, realmFactory, connectionStatusPresenter, batteryScanScheduler, serverDataLoader, remoteActionSender, beaconService, (Provider) alarmDispatcher, visitAlarmScheduler);
        // Errors-package Navigator built from AccessControl and loginManagerProvider. Each
        // activity component wraps it in its own managers.navigation Navigator.
        this.activityComponentProvider = new NavigatorFactory(accessControl, loginManagerProvider);
        // The AlarmWorkflow factory takes the uncached remoteActionSender provider, so the
        // RemoteActionSender it receives is not tied to any other consumer's.
        this.userDomain = new AlarmWorkflowProvider(dataManager, accessControl, remoteActionSender, featureManager);
    }

    /**
     * Holder for the two inputs the constructor reads. Both fields are public and are assigned
     * directly by the caller, because no setter methods exist.
     */
    public static final class Builder {
        /**
         * AppModule from which the TESApp and the VisitAlarmScheduler are derived.
         */
        public AppModule application;
        /**
         * Source of the ServerHandler. The constructor copies the reference both into
         * RestServerHandlerProvider and into the component's restComponent field.
         */
        public RestComponent restComponent;

        /**
         * Non-private entry point. The byte value is ignored and only sets this signature apart
         * from the private constructor.
         */
        public Builder(byte marker) {
            this();
        }

        private Builder() {
        }
    }

    /**
     * Activity-level graph. Its DoubleCheck providers give one Navigator, BaseActivity,
     * VisitStarter, LockScanner and LockAssistant per instance of this class. Application-level
     * objects are reached through DaggerAppComponent.this, so they are shared across all
     * activities.
     */
    final class ActivitySubcomponentImpl implements ActivityComponent {
        /**
         * Activity-specific inputs. The Navigator, BaseActivity and the two String providers are
         * derived from it.
         */
        private final ActivityModule module;
        Provider<Navigator> navigator;
        private Provider<BaseActivity> baseActivityProvider;
        Provider<VisitStarter> visitStarter;
        Provider<LockScanner> lockScanner;
        Provider<LockAssistant> lockAssistant;
        /**
         * Not wrapped in DoubleCheck, so each get asks the module-backed provider again. The same
         * holds for groupedVisit below.
         */
        Provider<String> grantedServices;
        Provider<String> groupedVisit;

        /**
         * Non-private entry point used by inject(ActivityModule). The byte value is ignored.
         */
        ActivitySubcomponentImpl(ActivityModule module, byte marker) {
            this(module);
        }

        /**
         * Builds the activity's providers in dependency order. navigator and baseActivityProvider
         * are assigned first because visitStarter and lockAssistant receive them as inputs.
         */
        private ActivitySubcomponentImpl(ActivityModule module) {
            // Fails fast with a NullPointerException when no module is given, before any provider
            // is built from it.
            this.module = Preconditions.checkNotNull(module);
            // Combines this activity's module with the application-level errors Navigator
            // provider. The result is cached, so there is one managers.navigation Navigator per
            // activity component.
            this.navigator = DoubleCheck.provider(new ManagerServiceProvider(this.module, activityComponentProvider));
            this.baseActivityProvider = DoubleCheck.provider(new BaseActivityProvider(this.module));
            // Mixes scopes: BaseActivity and Navigator come from this activity component, while
            // DataManager and AccessControl are the application's shared instances.
            this.visitStarter = DoubleCheck.provider(new VisitStarterFactory(baseActivityProvider, DaggerAppComponent.this.dataManager, navigator, DaggerAppComponent.this.accessControl));
            // Every input is application-level, but the DoubleCheck sits on this activity
            // component, so each activity gets its own LockScanner and the fragments of that
            // activity share it.
            this.lockScanner = DoubleCheck.provider(new LockScannerFactory((Provider) DaggerAppComponent.this.application, DaggerAppComponent.this.bluetoothAdapter, DaggerAppComponent.this.dataManager, DaggerAppComponent.this.bluetoothChecker));
            this.lockAssistant = DoubleCheck.provider(new LockAssistantFactory(baseActivityProvider, DaggerAppComponent.this.lockManager));
            // Both String providers are unscoped views of the module and feed the fragment-level
            // ServiceListBuilder and visit presenters.
            this.grantedServices = new GrantedServicesProvider(this.module);
            this.groupedVisit = new GroupedVisitProvider(this.module);
        }

        @Override
        public final VisitStarter getRouter() {
            // The same VisitStarter is returned for every call on this activity component.
            return visitStarter.get();
        }

        /**
         * Returns a new fragment component on every call. Presenters are cached per fragment
         * component, so two calls never share presenters. Fragments meant to share them must be
         * injected from the same returned component.
         */
        @Override
        public final FragmentComponent getSessionComponent() {
            return new FragmentSubcomponentImpl((byte) 0);
        }

        /**
         * Fills the base activity's fields from application-level singletons, except the
         * Navigator, which belongs to this activity component. The field named loginManager
         * receives the SessionUserPrefs, and setSessionManager receives the AlarmPlayer.
         */
        @Override
        public final void inject(BaseActivity baseActivity) {
            BaseActivityInjector.setDataManager(baseActivity, DaggerAppComponent.this.dataManager.get());
            baseActivity.loginManager = DaggerAppComponent.this.loginSessionManager.get();
            BaseActivityInjector.setMessages(baseActivity, DaggerAppComponent.this.toaster.get());
            BaseActivityInjector.setModules(baseActivity, DaggerAppComponent.this.accessControl.get());
            BaseActivityInjector.setFeatureChecker(baseActivity, DaggerAppComponent.this.featureManager.get());
            BaseActivityInjector.setNavigator(baseActivity, navigator.get());
            BaseActivityInjector.setAnalytics(baseActivity, DaggerAppComponent.this.appProvider.get());
            // Last base field. Every value set here is either an application singleton or this
            // activity's Navigator, so repeated injection into the same activity sets the same
            // objects again.
            BaseActivityInjector.setSessionManager(baseActivity, DaggerAppComponent.this.alarmPlayer.get());
        }

        /**
         * Sets the same eight base fields as inject(BaseActivity), written out again rather than
         * delegated. A change to the base field set has to be made in both methods.
         */
        @Override
        public final void inject(BeaconAlarmActivity beaconAlarmActivity) {
            BaseActivityInjector.setDataManager(beaconAlarmActivity, DaggerAppComponent.this.dataManager.get());
            beaconAlarmActivity.loginManager = DaggerAppComponent.this.loginSessionManager.get();
            BaseActivityInjector.setMessages(beaconAlarmActivity, DaggerAppComponent.this.toaster.get());
            BaseActivityInjector.setModules(beaconAlarmActivity, DaggerAppComponent.this.accessControl.get());
            BaseActivityInjector.setFeatureChecker(beaconAlarmActivity, DaggerAppComponent.this.featureManager.get());
            BaseActivityInjector.setNavigator(beaconAlarmActivity, navigator.get());
            BaseActivityInjector.setAnalytics(beaconAlarmActivity, DaggerAppComponent.this.appProvider.get());
            BaseActivityInjector.setSessionManager(beaconAlarmActivity, DaggerAppComponent.this.alarmPlayer.get());
            // The three assignments from here are specific to the beacon alarm activity.
            // setUserSession receives the shared FeatureManager despite its name.
            ActivityFieldSetter.setConnectionStatus(beaconAlarmActivity, DaggerAppComponent.this.connectionStatusPresenter.get());
            ActivityFieldSetter.setUserSession(beaconAlarmActivity, DaggerAppComponent.this.featureManager.get());
            // networkMonitor receives the shared WakeLockManager.
            beaconAlarmActivity.networkMonitor = DaggerAppComponent.this.wakeLockManager.get();
        }

        /**
         * Fragment-level graph, nested inside one activity component. Unqualified names resolve by
         * scope. Names such as dataManager, remoteActionSender or featureManager are
         * DaggerAppComponent's fields. Names such as navigator, visitStarter, lockScanner,
         * lockAssistant, grantedServices and groupedVisit are the enclosing activity component's.
         * So every fragment in an activity shares that activity's Navigator and LockScanner. Each
         * presenter has an unscoped Impl factory plus a DoubleCheck wrapper around it. The inject
         * methods read only the wrapper, so there is one presenter of each kind per fragment
         * component.
         */
        final class FragmentSubcomponentImpl implements FragmentComponent {
            /**
             * Each Impl provider below is an unscoped factory, and the field after it wraps that
             * factory in DoubleCheck. Domain and helper providers without a wrapper, such as this
             * one, are shared as factories only, so each consumer calls them separately.
             */
            private Provider<AttachmentSaver> attachmentSaverProvider;
            private Provider<AttachmentManager> attachmentManagerProvider;
            private Provider<MessageDialogPresenter> messagePresenterImplProvider;
            private Provider<MessageDialogPresenter> messagePresenterProvider;
            private Provider<MessageListPresenterImpl> messageListPresenterImplProvider;
            private Provider<MessageListPresenterImpl> messageListPresenterProvider;
            private Provider<PunchClockManager> punchClockManagerProvider;
            private Provider<WorkShiftPresenter> workShiftPresenterImplProvider;
            private Provider<WorkShiftPresenter> workShiftPresenterProvider;
            private Provider<SettingsPresenter> settingsPresenterImplProvider;
            private Provider<SettingsPresenter> settingsPresenterProvider;
            private Provider<PersonInfoPresenter> personInfoPresenterImplProvider;
            private Provider<PersonInfoPresenter> personInfoPresenterProvider;
            private Provider<ActivityPresenter> punchClockPresenterImplProvider;
            private Provider<ActivityPresenter> punchClockPresenterProvider;
            private Provider<LockHistoryPresenterImpl> lockHistoryPresenterImplProvider;
            private Provider<LockHistoryPresenterImpl> lockHistoryPresenterProvider;
            private Provider<LockListPresenterImpl> lockListPresenterImplProvider;
            private Provider<LockListPresenterImpl> lockListPresenterProvider;
            private Provider<se.dravavia.tesapp.fragments.lockinstall2.LockInstallPresenter> lockSettingsPresenterImplProvider;
            private Provider<se.dravavia.tesapp.fragments.lockinstall2.LockInstallPresenter> lockSettingsPresenterProvider;
            private Provider<LockInstallPresenter> lockInstallPresenterImplProvider;
            private Provider<LockInstallPresenter> lockInstallPresenterProvider;
            private Provider<AlarmHistoryPresenterImpl> alarmHistoryPresenterImplProvider;
            private Provider<AlarmHistoryPresenterImpl> alarmHistoryPresenterProvider;
            private Provider<PresenceDomain> presenceDomainProvider;
            private Provider<AlarmListPresenterImpl> alarmListPresenterImplProvider;
            private Provider<AlarmListPresenterImpl> alarmListPresenterProvider;
            private Provider<ServiceListBuilder> serviceListBuilderProvider;
            private Provider<AlarmPresenter> alarmPresenterImplProvider;
            private Provider<AlarmPresenter> alarmPresenterProvider;
            private Provider<PerformerRelayDomain> performerRelayDomainProvider;
            private Provider<NoteDomain> noteDomainProvider;
            private Provider<VisitDomain> visitDomainProvider;
            private Provider<VisitPresenter2> visitPresenterImplProvider;
            private Provider<VisitPresenter2> visitPresenterProvider;
            private Provider<ServiceSelectionPresenterImpl> serviceSelectionPresenterImplProvider;
            private Provider<ServiceSelectionPresenterImpl> serviceSelectionPresenterProvider;
            private Provider<PersonSearchPresenter> visitHistoryPresenterImplProvider;
            private Provider<PersonSearchPresenter> visitHistoryPresenterProvider;
            private Provider<RelayPresenter> performerRelayPresenterImplProvider;
            private Provider<RelayPresenter> performerRelayPresenterProvider;
            private Provider<RelayPresenter2> relayRecordPresenterImplProvider;
            private Provider<RelayPresenter2> relayRecordPresenterProvider;
            private Provider<RfidRegistrationPresenter> personDetailsPresenterImplProvider;
            private Provider<RfidRegistrationPresenter> personDetailsPresenterProvider;
            private Provider<FirmwareUpgradePresenter> firmwareUpgradePresenterImplProvider;
            private Provider<FirmwareUpgradePresenter> firmwareUpgradePresenterProvider;
            private Provider<PersonPresenter> overviewPresenterImplProvider;
            private Provider<PersonPresenter> overviewPresenterProvider;
            private Provider<LockSearchPresenterImpl> lockScanPresenterImplProvider;
            private Provider<LockSearchPresenterImpl> lockScanPresenterProvider;
            private Provider<AppDownloadPresenter> passwordPresenterImplProvider;
            private Provider<AppDownloadPresenter> passwordPresenterProvider;
            private Provider<TimelineLoader> timelineLoaderProvider;
            private Provider<VisitApprovalController> timelineSettingsImplProvider;
            private Provider timelineSettingsProvider;
            private Provider<ApproveTimelinePresenter> approveTimelinePresenterImplProvider;
            private Provider<ApproveTimelinePresenter> approveTimelinePresenterProvider;
            private Provider<TimelineListPresenter> scheduleTimelinePresenterImplProvider;
            private Provider<TimelineListPresenter> scheduleTimelinePresenterProvider;
            private Provider<MainPresenter> mainPresenterImplProvider;
            private Provider<MainPresenter> mainPresenterProvider;
            private Provider<LssWorkShiftManager> lssWorkShiftManagerProvider;
            private Provider<LssStartPresenterImpl> lssStartPresenterImplProvider;
            private Provider<LssStartPresenterImpl> lssStartPresenterProvider;
            private Provider<LssWorkShiftPresenterImpl> lssWorkShiftPresenterImplProvider;
            private Provider<LssWorkShiftPresenterImpl> lssWorkShiftPresenterProvider;
            private Provider<ShiftHistoryPresenterImpl> shiftHistoryPresenterImplProvider;
            private Provider<ShiftHistoryPresenterImpl> shiftHistoryPresenterProvider;
            private Provider<ColleaguesPresenterImpl> colleaguesPresenterImplProvider;
            private Provider<ColleaguesPresenterImpl> colleaguesPresenterProvider;
            private Provider<PresencePresenter> lockSearchPresenterImplProvider;
            private Provider<PresencePresenter> lockSearchPresenterProvider;
            private Provider<LoginPresenter> loginPresenterImplProvider;
            private Provider<LoginPresenter> loginPresenterProvider;
            private Provider<LoginSettingsPresenterImpl> loginSettingsPresenterImplProvider;
            private Provider<LoginSettingsPresenterImpl> loginSettingsPresenterProvider;
            private Provider<VisitPresenter> visitNotePresenterImplProvider;
            private Provider<VisitPresenter> visitNotePresenterProvider;
            private Provider<BaseAlarmPresenter> alarmDetailsPresenterProvider;
            private Provider<AlarmLogPresenter> alarmLogPresenterImplProvider;
            private Provider<AlarmLogPresenter> alarmLogPresenterProvider;
            private Provider<ChatPresenterImpl> chatPresenterImplProvider;
            private Provider<ChatPresenterImpl> chatPresenterProvider;
            private Provider<MainTabletPresenterImpl> appDownloadPresenterImplProvider;
            private Provider<MainTabletPresenterImpl> appDownloadPresenterProvider;
            private Provider<TimelinePresenter> timelinePresenterImplProvider;
            private Provider<TimelinePresenter> timelinePresenterProvider;
            private Provider<PersonTimelinePresenter> plannedTimelinePresenterImplProvider;
            private Provider<PersonTimelinePresenter> plannedTimelinePresenterProvider;

            /**
             * Non-private entry point used by getSessionComponent. The byte value is ignored.
             */
            FragmentSubcomponentImpl(byte marker) {
                this();
            }

            /**
             * Builds each presenter factory after the providers it takes and wraps it immediately
             * after. Helpers shared by several presenters are assigned before their first user:
             * serviceListBuilderProvider before the alarm and service selection presenters,
             * presenceDomainProvider before the alarm list and alarm presenters, and
             * timelineLoaderProvider and timelineSettingsProvider before the four timeline
             * presenters.
             */
            private FragmentSubcomponentImpl() {
                // The raw local variable lets the TESApp provider be passed to
                // AttachmentSaverFactory. The same trick is used for the AlarmDispatcher and
                // timeline loader inputs further down.
                Provider applicationProvider = DaggerAppComponent.this.application;
                this.attachmentSaverProvider = new AttachmentSaverFactory(applicationProvider);
                // Shared as a factory by the message dialog presenter and the relay playback
                // presenter. It is not cached, so each presenter obtains its AttachmentManager on
                // its own.
                this.attachmentManagerProvider = new AttachmentManagerProvider(dataManager, serverHandler, loginSessionManager);
                this.messagePresenterImplProvider = new MessageDialogPresenter_Factory(attachmentSaverProvider, attachmentManagerProvider, messageDomain);
                // The fragment injection reads only this wrapper, so one MessageDialogPresenter
                // serves every MessageDialog injected through this fragment component.
                this.messagePresenterProvider = DoubleCheck.provider(messagePresenterImplProvider);
                this.messageListPresenterImplProvider = new MessageListPresenterImpl_Factory(dataManager, navigator, messageDomain);
                this.messageListPresenterProvider = DoubleCheck.provider(messageListPresenterImplProvider);
                // Not cached. WorkShiftPresenter, ActivityPresenter and VisitDomain each take this
                // provider and call it independently.
                this.punchClockManagerProvider = new PunchClockManagerProvider(dataManager, featureManager, remoteActionSender);
                this.workShiftPresenterImplProvider = new WorkShiftPresenterFactory(punchClockManagerProvider);
                this.workShiftPresenterProvider = DoubleCheck.provider(workShiftPresenterImplProvider);
                this.settingsPresenterImplProvider = new SettingsPresenterFactory(applicationSettings, navigator, loginSessionManager, accessControl, dataManager, remoteActionSender, featureManager);
                this.settingsPresenterProvider = DoubleCheck.provider(settingsPresenterImplProvider);
                this.personInfoPresenterImplProvider = new PersonInfoPresenterFactory(dataManager, navigator, accessControl, serverDataLoader);
                this.personInfoPresenterProvider = DoubleCheck.provider(personInfoPresenterImplProvider);
                this.punchClockPresenterImplProvider = new ActivityPresenterFactory(dataManager, navigator, punchClockManagerProvider, accessControl, loginSessionManager, remoteActionSender);
                this.punchClockPresenterProvider = DoubleCheck.provider(punchClockPresenterImplProvider);
                this.lockHistoryPresenterImplProvider = new LockHistoryPresenterFactory(dataManager);
                this.lockHistoryPresenterProvider = DoubleCheck.provider(lockHistoryPresenterImplProvider);
                // lockScanner and lockAssistant resolve to the enclosing activity component's
                // cached instances. Lock list, lock settings, lock install, firmware upgrade, lock
                // search and visit presenters in one activity therefore all use the same scanner.
                this.lockListPresenterImplProvider = new LockListPresenterFactory(dataManager, navigator, lockScanner, lockAssistant, accessControl);
                this.lockListPresenterProvider = DoubleCheck.provider(lockListPresenterImplProvider);
                // Fully qualified because two LockInstallPresenter types exist. This lockinstall2
                // presenter serves LockSettingsFragment, while the imported lockinstall one below
                // serves LockInstallFragment.
                this.lockSettingsPresenterImplProvider = new se.dravavia.tesapp.fragments.lockinstall2.LockInstallPresenterFactory(dataManager, remoteActionSender, lockScanner, lockManager, serverDataLoader);
                this.lockSettingsPresenterProvider = DoubleCheck.provider(lockSettingsPresenterImplProvider);
                this.lockInstallPresenterImplProvider = new LockInstallPresenterFactory(dataManager, remoteActionSender, navigator, lockScanner, bluetoothChecker);
                this.lockInstallPresenterProvider = DoubleCheck.provider(lockInstallPresenterImplProvider);
                this.alarmHistoryPresenterImplProvider = new AlarmHistoryPresenterFactory(dataManager);
                this.alarmHistoryPresenterProvider = DoubleCheck.provider(alarmHistoryPresenterImplProvider);
                // Unscoped and shared by the alarm list and alarm presenter factories. It is built
                // from the AlarmScheduler provider, which is also not cached.
                this.presenceDomainProvider = new PresenceDomainFactory(dataManager, remoteActionSender, loginSessionManager, beaconService);
                // Takes loginManagerProvider, which is not cached, so the LoginManager this
                // presenter receives is separate from the ones built by getLoginService.
                this.alarmListPresenterImplProvider = new AlarmListPresenterImplFactory(navigator, alarmPlayer, wakeLockManager, userDomain, presenceDomainProvider, featureManager, revokeTimerManager, batteryScanScheduler, loginManagerProvider, beaconService);
                this.alarmListPresenterProvider = DoubleCheck.provider(alarmListPresenterImplProvider);
                // Uses the activity module's grantedServices String, so the service list depends
                // on the activity this fragment component belongs to.
                this.serviceListBuilderProvider = new ServiceListBuilderFactory(dataManager, applicationSettings, grantedServices);
                // Raw local copy of the application-level AlarmDispatcher provider, passed where
                // the AlarmPresenter factory expects a differently parameterised Provider.
                Provider dispatcherProvider = DaggerAppComponent.this.alarmDispatcher;
                this.alarmPresenterImplProvider = new AlarmPresenterFactory(navigator, accessControl, telephonyManager, userDomain, settingsProvider, serviceListBuilderProvider, dataManager, featureManager, batteryScanScheduler, presenceDomainProvider, loginManagerProvider, loginSessionManager, serverDataLoader,
                        dispatcherProvider, beaconService);
                this.alarmPresenterProvider = DoubleCheck.provider(alarmPresenterImplProvider);
                this.performerRelayDomainProvider = new PerformerRelayDomainFactory(dataManager, remoteActionSender, serverHandler, loginSessionManager);
                this.noteDomainProvider = new NoteDomainFactory(dataManager, remoteActionSender, serverHandler, loginSessionManager);
                // Shared as a factory by the VisitPresenter2 factory and the VisitPresenter
                // factory. It in turn depends on the unscoped punch clock manager provider.
                this.visitDomainProvider = new VisitDomainFactory(accessControl, dataManager, punchClockManagerProvider, remoteActionSender);
                this.visitPresenterImplProvider = new VisitPresenterFactory2(dataManager, navigator, lockScanner, lockAssistant, accessControl, performerRelayDomainProvider, noteDomainProvider, visitDomainProvider, featureManager, groupedVisit, loginSessionManager);
                this.visitPresenterProvider = DoubleCheck.provider(visitPresenterImplProvider);
                this.serviceSelectionPresenterImplProvider = new ServiceSelectionPresenterFactory(dataManager, navigator, serviceListBuilderProvider);
                this.serviceSelectionPresenterProvider = DoubleCheck.provider(serviceSelectionPresenterImplProvider);
                this.visitHistoryPresenterImplProvider = new PersonSelectionPresenterFactory(dataManager, navigator);
                this.visitHistoryPresenterProvider = DoubleCheck.provider(visitHistoryPresenterImplProvider);
                this.performerRelayPresenterImplProvider = new RelayPresenterFactory(attachmentSaverProvider, performerRelayDomainProvider, attachmentManagerProvider);
                this.performerRelayPresenterProvider = DoubleCheck.provider(performerRelayPresenterImplProvider);
                this.relayRecordPresenterImplProvider = new RelayPresenterFactory2(remoteActionSender);
                this.relayRecordPresenterProvider = DoubleCheck.provider(relayRecordPresenterImplProvider);
                this.personDetailsPresenterImplProvider = new RfidRegistrationPresenterFactory(dataManager, remoteActionSender);
                this.personDetailsPresenterProvider = DoubleCheck.provider(personDetailsPresenterImplProvider);
                this.firmwareUpgradePresenterImplProvider = new FirmwareUpgradePresenterFactory(lockManager, dataManager, lockScanner, navigator);
                this.firmwareUpgradePresenterProvider = DoubleCheck.provider(firmwareUpgradePresenterImplProvider);
                // Takes the activity's cached VisitStarter and the application's
                // DepartmentDataLoader. This presenter is the one PersonListFragment receives.
                this.overviewPresenterImplProvider = new PersonPresenterFactory(settingsProvider, navigator, dataManager, loginSessionManager, accessControl, visitStarter, departmentDataLoader, featureManager);
                this.overviewPresenterProvider = DoubleCheck.provider(overviewPresenterImplProvider);
                this.lockScanPresenterImplProvider = new LockSearchPresenterFactory(lockScanner, lockAssistant, visitStarter, dataManager);
                this.lockScanPresenterProvider = DoubleCheck.provider(lockScanPresenterImplProvider);
                this.passwordPresenterImplProvider = new AppDownloadPresenterFactory(navigator, loginManagerProvider);
                this.passwordPresenterProvider = DoubleCheck.provider(passwordPresenterImplProvider);
                Provider timelineApplicationProvider = DaggerAppComponent.this.application;
                // The loader itself is cached at fragment level, not just the presenters. The
                // approve, list, TimelineFragment and person timeline presenters of one fragment
                // component therefore share a single TimelineLoader.
                this.timelineLoaderProvider = DoubleCheck.provider(new TimelineLoaderFactory(dataManager, timelineApplicationProvider, loginSessionManager));
                this.timelineSettingsImplProvider = new VisitApprovalControllerFactory(loginSessionManager, dataManager, featureManager, applicationSettings);
                // Typed as a raw Provider. It holds the cached VisitApprovalController handed to
                // all four timeline presenter factories.
                this.timelineSettingsProvider = DoubleCheck.provider(timelineSettingsImplProvider);
                this.approveTimelinePresenterImplProvider = new ApproveTimelinePresenterFactory(timelineLoaderProvider, visitStarter, navigator, accessControl, colleagueScheduleDomain, timelineSettingsProvider, featureManager);
                this.approveTimelinePresenterProvider = DoubleCheck.provider(approveTimelinePresenterImplProvider);
                this.scheduleTimelinePresenterImplProvider = new TimelineListPresenterFactory(timelineLoaderProvider, visitStarter, navigator, accessControl, colleagueScheduleDomain, timelineSettingsProvider, featureManager);
                this.scheduleTimelinePresenterProvider = DoubleCheck.provider(scheduleTimelinePresenterImplProvider);
                this.mainPresenterImplProvider = new MainPresenterFactory(dataManager, navigator);
                this.mainPresenterProvider = DoubleCheck.provider(mainPresenterImplProvider);
                // Shared as a factory by the LSS start and LSS work shift presenters. It is not
                // cached, so each presenter obtains its manager separately.
                this.lssWorkShiftManagerProvider = new LssWorkShiftManagerFactory(dataManager, loginSessionManager, remoteActionSender);
                this.lssStartPresenterImplProvider = new LssStartPresenterFactory(dataManager, departmentDataLoader, navigator, lssWorkShiftManagerProvider, loginSessionManager, accessControl);
                this.lssStartPresenterProvider = DoubleCheck.provider(lssStartPresenterImplProvider);
                this.lssWorkShiftPresenterImplProvider = new LssWorkShiftPresenterFactory(lssWorkShiftManagerProvider, navigator, dataManager, loginSessionManager);
                this.lssWorkShiftPresenterProvider = DoubleCheck.provider(lssWorkShiftPresenterImplProvider);
                this.shiftHistoryPresenterImplProvider = new ShiftHistoryPresenterFactory(dataManager, navigator);
                this.shiftHistoryPresenterProvider = DoubleCheck.provider(shiftHistoryPresenterImplProvider);
                this.colleaguesPresenterImplProvider = new ColleaguesPresenterFactory(serverDataLoader, loginSessionManager, navigator, dataManager, settingsProvider, featureManager);
                this.colleaguesPresenterProvider = DoubleCheck.provider(colleaguesPresenterImplProvider);
                this.lockSearchPresenterImplProvider = new PresencePresenterFactory(dataManager);
                this.lockSearchPresenterProvider = DoubleCheck.provider(lockSearchPresenterImplProvider);
                this.loginPresenterImplProvider = new LoginPresenter_Factory(loginManagerProvider, loginSessionManager, navigator, dataManager, settingsProvider, remoteActionSender, batteryScanScheduler, featureManager, accessControl, visitAlarmScheduler);
                this.loginPresenterProvider = DoubleCheck.provider(loginPresenterImplProvider);
                this.loginSettingsPresenterImplProvider = new LoginSettingsPresenterImpl_Factory(applicationSettings, navigator, serverHandler, wakeLockManager, phoneInfoProvider);
                this.loginSettingsPresenterProvider = DoubleCheck.provider(loginSettingsPresenterImplProvider);
                this.visitNotePresenterImplProvider = new VisitPresenterFactory(dataManager, navigator, visitDomainProvider, accessControl, noteDomainProvider, serverHandler, loginSessionManager, featureManager, applicationSettings);
                this.visitNotePresenterProvider = DoubleCheck.provider(visitNotePresenterImplProvider);
                this.alarmDetailsPresenterProvider = DoubleCheck.provider(BaseAlarmPresenterFactory.instance());
                this.alarmLogPresenterImplProvider = new AlarmLogPresenterFactory(serverDataLoader, dataManager, settingsProvider);
                this.alarmLogPresenterProvider = DoubleCheck.provider(alarmLogPresenterImplProvider);
                this.chatPresenterImplProvider = new ChatPresenterFactory(dataManager, remoteActionSender, serverDataLoader);
                this.chatPresenterProvider = DoubleCheck.provider(chatPresenterImplProvider);
                this.appDownloadPresenterImplProvider = new MainTabletPresenterFactory(serverDataLoader);
                this.appDownloadPresenterProvider = DoubleCheck.provider(appDownloadPresenterImplProvider);
                this.timelinePresenterImplProvider = new TimelinePresenterFactory(timelineLoaderProvider, visitStarter, navigator, accessControl, colleagueScheduleDomain, timelineSettingsProvider, featureManager);
                this.timelinePresenterProvider = DoubleCheck.provider(timelinePresenterImplProvider);
                this.plannedTimelinePresenterImplProvider = new TimelineFragmentPresenterFactory(timelineLoaderProvider, visitStarter, navigator, accessControl, colleagueScheduleDomain, timelineSettingsProvider, featureManager);
                this.plannedTimelinePresenterProvider = DoubleCheck.provider(plannedTimelinePresenterImplProvider);
            }

            /**
             * Each fragment injection follows one pattern: four base fields from application
             * singletons, shared by all fragments, then the presenter from this component's
             * DoubleCheck wrapper. A second fragment of the same type injected here receives the
             * same presenter.
             */
            @Override
            public final void inject(MessageDialog fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = messagePresenterProvider.get();
            }

            @Override
            public final void inject(MessageListFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = messageListPresenterProvider.get();
            }

            @Override
            public final void inject(SettingsFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = settingsPresenterProvider.get();
            }

            @Override
            public final void inject(PersonInfoFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = personInfoPresenterProvider.get();
            }

            @Override
            public final void inject(PersonnelActivityFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = punchClockPresenterProvider.get();
            }

            @Override
            public final void inject(LockHistoryFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = lockHistoryPresenterProvider.get();
            }

            @Override
            public final void inject(LockListFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = lockListPresenterProvider.get();
            }

            @Override
            public final void inject(LockSettingsFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = lockSettingsPresenterProvider.get();
            }

            @Override
            public final void inject(LockInstallFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = lockInstallPresenterProvider.get();
            }

            @Override
            public final void inject(AlarmHistoryFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = alarmHistoryPresenterProvider.get();
            }

            /**
             * Besides the base fields and presenter, this fragment also receives the shared
             * FeatureManager.
             */
            @Override
            public final void inject(AlarmListFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = alarmListPresenterProvider.get();
                fragment.features = DaggerAppComponent.this.featureManager.get();
            }

            /**
             * AlarmFragment receives the AlarmPresenter plus two extras.
             * AlarmFragmentBinder.setAlarmManager gets the shared RevokeTimerManager, not an
             * Android AlarmManager.
             */
            @Override
            public final void inject(AlarmFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = alarmPresenterProvider.get();
                AlarmFragmentBinder.setAlarmManager(fragment, DaggerAppComponent.this.revokeTimerManager.get());
                // presenceManager receives the shared WakeLockManager.
                fragment.presenceManager = DaggerAppComponent.this.wakeLockManager.get();
            }

            /**
             * VisitFragment receives VisitPresenter2, the presenter built from the lock, relay,
             * note and visit domains. VisitEditFragment further down receives the separate
             * VisitPresenter.
             */
            @Override
            public final void inject(VisitFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = visitPresenterProvider.get();
            }

            @Override
            public final void inject(ServiceSelectionFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = serviceSelectionPresenterProvider.get();
            }

            /**
             * PersonSelectionFragment receives the PersonSearchPresenter held in the provider
             * named for visit history.
             */
            @Override
            public final void inject(PersonSelectionFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = visitHistoryPresenterProvider.get();
            }

            /**
             * RelayPlaybackDialog receives the RelayPresenter, which combines attachment saving,
             * attachment management and the performer relay domain.
             */
            @Override
            public final void inject(RelayPlaybackDialog fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = performerRelayPresenterProvider.get();
            }

            @Override
            public final void inject(RelayRecordFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = relayRecordPresenterProvider.get();
            }

            @Override
            public final void inject(RfidRegistrationFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = personDetailsPresenterProvider.get();
            }

            @Override
            public final void inject(FirmwareUpgradeFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = firmwareUpgradePresenterProvider.get();
            }

            @Override
            public final void inject(PersonListFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = overviewPresenterProvider.get();
            }

            /**
             * LockSearchFragment receives the LockSearchPresenterImpl held in the provider named
             * for lock scanning.
             */
            @Override
            public final void inject(LockSearchFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = lockScanPresenterProvider.get();
            }

            /**
             * AppDownloadFragment receives the AppDownloadPresenter held in the provider named for
             * passwords.
             */
            @Override
            public final void inject(AppDownloadFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = passwordPresenterProvider.get();
            }

            @Override
            public final void inject(ApproveTimelineFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = approveTimelinePresenterProvider.get();
            }

            @Override
            public final void inject(TimelineFragment2 fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = scheduleTimelinePresenterProvider.get();
            }

            @Override
            public final void inject(MainFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = mainPresenterProvider.get();
            }

            @Override
            public final void inject(LssStartFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = lssStartPresenterProvider.get();
            }

            @Override
            public final void inject(LssWorkShiftFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = lssWorkShiftPresenterProvider.get();
            }

            /**
             * Besides the presenter, ColleaguesFragment receives the shared NotificationHelper in
             * its presenceManager field and the FeatureManager in featureChecker.
             */
            @Override
            public final void inject(ColleaguesFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = colleaguesPresenterProvider.get();
                fragment.presenceManager = DaggerAppComponent.this.notificationHelper.get();
                fragment.featureChecker = DaggerAppComponent.this.featureManager.get();
            }

            @Override
            public final void inject(LoginFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = loginPresenterProvider.get();
            }

            @Override
            public final void inject(LoginSettingsFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = loginSettingsPresenterProvider.get();
            }

            @Override
            public final void inject(VisitEditFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = visitNotePresenterProvider.get();
            }

            /**
             * ChatFragment's chatManager field receives the shared NotificationHelper.
             */
            @Override
            public final void inject(ChatFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = chatPresenterProvider.get();
                fragment.chatManager = DaggerAppComponent.this.notificationHelper.get();
            }

            /**
             * MainTabletFragment receives the MainTabletPresenterImpl held in the provider named
             * for app downloads.
             */
            @Override
            public final void inject(MainTabletFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = appDownloadPresenterProvider.get();
            }

            /**
             * TimelineFragment receives the TimelinePresenter, which shares its TimelineLoader and
             * VisitApprovalController with the other timeline presenters of this fragment
             * component.
             */
            @Override
            public final void inject(TimelineFragment fragment) {
                DialogFragmentInjector.injectLoginManager(fragment, DaggerAppComponent.this.loginSessionManager.get());
                DialogFragmentInjector.injectDialogHelper(fragment, DaggerAppComponent.this.toaster.get());
                DialogFragmentInjector.injectRoleRepository(fragment, DaggerAppComponent.this.accessControl.get());
                DialogFragmentInjector.injectAppHelper(fragment, DaggerAppComponent.this.appProvider.get());
                fragment.presenter = timelinePresenterProvider.get();
            }
        }
    }

    /**
     * Adapts the RestComponent to the Provider interface so factories can take the ServerHandler
     * like any other dependency.
     */
    static final class RestServerHandlerProvider implements Provider<ServerHandler> {
        private final RestComponent restComponent;

        /**
         * Keeps whatever RestComponent the Builder held, including null. A null value only fails
         * later, on get.
         */
        RestServerHandlerProvider(RestComponent restComponent) {
            this.restComponent = restComponent;
        }

        /**
         * Nothing is cached. Each call asks the RestComponent again, so any caching depends on the
         * RestComponent itself.
         */
        @Override
        public final ServerHandler get() {
            // Throws a NullPointerException with this message if the RestComponent yields null,
            // instead of handing null to the factory that asked.
            return Preconditions.checkNotNull(
                    this.restComponent.getServerHandler(),
                    "Cannot return null from a non-@Nullable component method"
            );
        }
    }

    /**
     * Builds a new LoginManager on each call. Most arguments are application singletons, while the
     * BatteryScanScheduler, RemoteActionSender and AlarmScheduler are created fresh for this call.
     * Several inject methods and getActivityContext call this, so each of them ends up with its
     * own LoginManager over the same shared state.
     */
    @Override
    public final LoginManager getLoginService() {
        // The get calls run in this order, so on the first call the shared objects are created in
        // this sequence, each pulling its own inputs first.
        WakeLockManager wakeLock = wakeLockManager.get();
        SessionUserPrefs sessionUserPrefs = loginSessionManager.get();
        DataManager manager = dataManager.get();
        NotificationHelper helper = notificationHelper.get();
        DepartmentDataLoader departmentLoader = departmentDataLoader.get();
        AccessControl control = accessControl.get();
        ApplicationSettings settings = applicationSettings.get();
        FeatureManager features = featureManager.get();
        AlarmPlayer player = alarmPlayer.get();
        Context context = application.get();
        // The scoped AlarmManager is created here but not handed to the login manager.
        alarmManager.get();
        ForegroundActivityTracker tracker = dataStore.get();
        PhoneInfoProvider phoneInfo = phoneInfoProvider.get();
        // Read straight from the RestComponent rather than through the serverHandler provider,
        // with the same null check.
        ServerHandler handler = Preconditions.checkNotNull(restComponent.getServerHandler(),
                "Cannot return null from a non-@Nullable component method");
        RealmFactory factory = realmFactory.get();
        ConnectionStatusPresenter statusPresenter = connectionStatusPresenter.get();
        // A fresh BatteryScanScheduler for this call, not one from the batteryScanScheduler
        // provider field.
        BatteryScanScheduler batteryScheduler = createBeaconManager();
        ServerDataLoader loader = serverDataLoader.get();
        // getConnectionService also builds a new RemoteActionSender on every call.
        RemoteActionSender sender = getConnectionService();
        // A fresh AlarmScheduler from createBeaconService, built over the shared AlarmManager and
        // SessionUserPrefs.
        AlarmScheduler alarmScheduler = createBeaconService();
        AlarmHandler alarmHandler = alarmDispatcher.get();
        VisitAlarmScheduler visitScheduler = visitAlarmScheduler.get();
        // The argument order must match the LoginManager constructor. Unlike loginManagerProvider,
        // this path passes no AlarmManager.
        return new LoginManager(wakeLock, sessionUserPrefs, manager, helper, departmentLoader, control, settings, features, player, context, tracker,
                phoneInfo, handler, factory, statusPresenter, batteryScheduler, loader, sender, alarmScheduler, alarmHandler, visitScheduler);
    }

    /**
     * Returns the single shared LockManager, the same one activity LockAssistants and fragment
     * presenters receive.
     */
    @Override
    public final LockManager getDataSyncManager() {
        return lockManager.get();
    }

    @Override
    public final DataManager getDataManager() {
        return dataManager.get();
    }

    /**
     * Builds a new RemoteActionSender on every call. Its five inputs are shared, so two senders
     * from here work on the same SessionUserPrefs, DataManager and settings.
     */
    @Override
    public final RemoteActionSender getConnectionService() {
        // The ServerHandler comes straight from the RestComponent and is checked for null on every
        // call.
        return new RemoteActionSender(loginSessionManager.get(),
                Preconditions.checkNotNull(restComponent.getServerHandler(), "Cannot return null from a non-@Nullable component method"), applicationSettings.get(),
                dataManager.get(), sessionHandler.get());
    }

    @Override
    public final Toaster getViewFactory() {
        return toaster.get();
    }

    @Override
    public final SessionUserPrefs getLoginState() {
        return loginSessionManager.get();
    }

    @Override
    public final ApplicationSettings getApplicationSettings() {
        return applicationSettings.get();
    }

    /**
     * Returns the one RealmFactory that DataManager, DataSaver, MessageDomain and AlarmPlayer also
     * use.
     */
    @Override
    public final RealmFactory getRealmFactory() {
        return realmFactory.get();
    }

    /**
     * Returns the shared NotificationHelper, despite the method name.
     */
    @Override
    public final NotificationHelper getNetworkManager() {
        return notificationHelper.get();
    }

    /**
     * Returns the shared AlarmPlayer. Activities receive this same object through
     * setSessionManager.
     */
    @Override
    public final AlarmPlayer getSessionManager() {
        return alarmPlayer.get();
    }

    @Override
    public final AnalyticsTracker getAppContainer() {
        return appProvider.get();
    }

    /**
     * Builds a new errors-package Navigator on each call, and with it a new LoginManager from
     * getLoginService.
     */
    @Override
    public final se.dravavia.tesapp.activities.errors.Navigator getActivityContext() {
        return new se.dravavia.tesapp.activities.errors.Navigator(accessControl.get(), getLoginService());
    }

    /**
     * Builds a new AlarmWorkflow on each call, with a new RemoteActionSender. The uncached
     * userDomain field is not used on this path.
     */
    @Override
    public final AlarmWorkflow getDomainRepository() {
        return new AlarmWorkflow(dataManager.get(), accessControl.get(), getConnectionService(), featureManager.get());
    }

    @Override
    public final FeatureManager getDomainService() {
        return featureManager.get();
    }

    /**
     * Each call opens a new activity component with its own Navigator, BaseActivity, VisitStarter,
     * LockScanner and LockAssistant. A null module throws a NullPointerException in the
     * subcomponent's constructor.
     */
    @Override
    public final ActivityComponent inject(ActivityModule module) {
        return new ActivitySubcomponentImpl(module, (byte) 0);
    }

    /**
     * mobileInternetManager receives the shared WakeLockManager. Note that sessionManager gets a
     * new LoginManager while loginManager gets the shared SessionUserPrefs.
     */
    @Override
    public final void inject(KeepAliveService keepAliveService) {
        keepAliveService.mobileInternetManager = wakeLockManager.get();
        keepAliveService.sessionManager = getLoginService();
        keepAliveService.loginManager = loginSessionManager.get();
    }

    /**
     * messageManager receives the ServerDataLoader, connectionManager the WakeLockManager and
     * messageInteractor the MessageDomain. Only sessionManager is a new object, a fresh
     * LoginManager.
     */
    @Override
    public final void inject(RequestMessageService requestMessageService) {
        requestMessageService.messageManager = serverDataLoader.get();
        requestMessageService.sessionManager = getLoginService();
        requestMessageService.connectionManager = wakeLockManager.get();
        requestMessageService.dataManager = dataManager.get();
        requestMessageService.messageInteractor = messageDomain.get();
    }

    /**
     * The receiver's four fields are set through SMSReceiverInjector's static setters, all with
     * application singletons.
     */
    @Override
    public final void inject(SMSReceiver smsReceiver) {
        SMSReceiverInjector.injectRealmFactory(smsReceiver, realmFactory.get());
        SMSReceiverInjector.injectLoginSession(smsReceiver, loginSessionManager.get());
        SMSReceiverInjector.injectApplicationSettings(smsReceiver, applicationSettings.get());
        SMSReceiverInjector.injectDataManager(smsReceiver, dataManager.get());
    }

    /**
     * alarmNotifier receives the shared AlarmPlayer and loginSession the SessionUserPrefs.
     */
    @Override
    public final void inject(AlarmReminderReceiver alarmReminderReceiver) {
        alarmReminderReceiver.dataManager = dataManager.get();
        alarmReminderReceiver.alarmNotifier = alarmPlayer.get();
        alarmReminderReceiver.loginSession = loginSessionManager.get();
    }

    /**
     * The ServerHandler is read straight from the RestComponent. A null result throws here, before
     * the service can use it.
     */
    @Override
    public final void inject(AppRegistrationIntentService appRegistrationIntentService) {
        appRegistrationIntentService.loginManager = loginSessionManager.get();
        appRegistrationIntentService.applicationSettings = applicationSettings.get();
        appRegistrationIntentService.serverHandler = Preconditions.checkNotNull(
                restComponent.getServerHandler(),
                "Cannot return null from a non-@Nullable component method"
        );
    }

    /**
     * Sets twelve fields. alarmForwardManager receives the RevokeTimerManager, moduleRegistry the
     * AccessControl and userMessagePresenter the Toaster. Only loginManager, assigned last, is a
     * new object.
     */
    @Override
    public final void inject(AppGcmListenerService appGcmListenerService) {
        appGcmListenerService.wakeLockManager = wakeLockManager.get();
        appGcmListenerService.featureManager = featureManager.get();
        appGcmListenerService.applicationSettings = applicationSettings.get();
        appGcmListenerService.loginSession = loginSessionManager.get();
        appGcmListenerService.dataManager = dataManager.get();
        appGcmListenerService.serverDataLoader = serverDataLoader.get();
        appGcmListenerService.alarmForwardManager = revokeTimerManager.get();
        appGcmListenerService.alarmNotifier = alarmPlayer.get();
        appGcmListenerService.moduleRegistry = accessControl.get();
        appGcmListenerService.serverHandler = Preconditions.checkNotNull(
                restComponent.getServerHandler(),
                "Cannot return null from a non-@Nullable component method"
        );
        appGcmListenerService.userMessagePresenter = toaster.get();
        // getLoginService fetches the same shared instances assigned above, so doing this last
        // does not change which objects the service receives.
        appGcmListenerService.loginManager = getLoginService();
    }

    /**
     * Each boot receiver injection gets its own LoginManager, built from the shared state.
     */
    @Override
    public final void inject(BootReceiver bootReceiver) {
        bootReceiver.loginManager = getLoginService();
        bootReceiver.applicationSettings = applicationSettings.get();
    }

    /**
     * Same field set as the alarm reminder receiver, plus the shared RevokeTimerManager in
     * alarmForwardManager.
     */
    @Override
    public final void inject(AlarmRevokeService alarmRevokeService) {
        alarmRevokeService.dataManager = dataManager.get();
        alarmRevokeService.alarmForwardManager = revokeTimerManager.get();
        alarmRevokeService.alarmNotifier = alarmPlayer.get();
        alarmRevokeService.loginSession = loginSessionManager.get();
    }

    /**
     * Inside this method the parameter beaconService hides the field of the same name, so
     * beaconService refers to the service being injected and not to the AlarmScheduler provider.
     */
    @Override
    public final void inject(BeaconService beaconService) {
        // alarmService receives a new RemoteActionSender, not an AlarmScheduler.
        beaconService.alarmService = getConnectionService();
    }

    /**
     * Each injection gets a new BatteryScanScheduler from createBeaconManager.
     */
    @Override
    public final void inject(BeaconBatteryReceiver beaconBatteryReceiver) {
        beaconBatteryReceiver.beaconBatteryScanner = createBeaconManager();
    }

    /**
     * Builds a new scheduler on every call over the shared TESApp and FeatureManager. It does not
     * go through the batteryScanScheduler provider field.
     */
    private BatteryScanScheduler createBeaconManager() {
        return new BatteryScanScheduler(application.get(), featureManager.get());
    }

    /**
     * session receives a new RemoteActionSender, and navigation receives the shared Toaster.
     */
    @Override
    public final void inject(DrawerController drawerController) {
        drawerController.session = getConnectionService();
        drawerController.navigation = toaster.get();
    }

    /**
     * Only the ServerHandler is set here. It is checked for null the same way as in the other
     * direct RestComponent reads.
     */
    @Override
    public final void inject(UnsentMessagesDialog unsentMessagesDialog) {
        unsentMessagesDialog.serverHandler = Preconditions.checkNotNull(
                restComponent.getServerHandler(),
                "Cannot return null from a non-@Nullable component method"
        );
    }

    /**
     * alarmScheduler receives a new AlarmScheduler from createBeaconService. The other three
     * fields are application singletons.
     */
    @Override
    public final void inject(PresenceReminderReceiver presenceReminderReceiver) {
        presenceReminderReceiver.dataManager = dataManager.get();
        presenceReminderReceiver.alarmNotifier = alarmPlayer.get();
        presenceReminderReceiver.loginSession = loginSessionManager.get();
        presenceReminderReceiver.alarmScheduler = createBeaconService();
    }

    /**
     * Builds a new AlarmScheduler on each call from the shared TESApp, AlarmManager and
     * SessionUserPrefs. getLoginService and both presence reminder receivers use it.
     */
    private AlarmScheduler createBeaconService() {
        return new AlarmScheduler(application.get(), alarmManager.get(), loginSessionManager.get());
    }

    /**
     * Same field set as the presence reminder receiver, including a new AlarmScheduler of its own.
     */
    @Override
    public final void inject(FinishPresenceReminderReceiver finishPresenceReminderReceiver) {
        finishPresenceReminderReceiver.dataManager = dataManager.get();
        finishPresenceReminderReceiver.alarmNotifier = alarmPlayer.get();
        finishPresenceReminderReceiver.loginSession = loginSessionManager.get();
        finishPresenceReminderReceiver.alarmScheduler = createBeaconService();
    }
}
