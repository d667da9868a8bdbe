package se.dravavia.tesapp.fragments.alarmlist;

import a.a.b_2;
import javax.a.a_2;

import se.dravavia.tesapp.AlarmScheduler;
import se.dravavia.tesapp.domain.AlarmWorkflow;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.domain.PresenceDomain;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.alarm.RevokeTimerManager;
import se.dravavia.tesapp.managers.beacon.BatteryScanScheduler;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.managers.wakelock.WakeLockManager;

/**
 * Each get() builds a new presenter from one provider per constructor argument.
 */
public final class AlarmListPresenterImplFactory implements b_2 {
  private final a_2<Navigator> navigatorProvider;

  private final a_2<AlarmPlayer> alarmPlayerProvider;

  private final a_2<WakeLockManager> wakeLockManagerProvider;

  private final a_2<AlarmWorkflow> alarmWorkflowProvider;

  private final a_2<PresenceDomain> presenceDomainProvider;

  private final a_2<FeatureManager> featuresProvider;

  private final a_2<RevokeTimerManager> revokeTimerManagerProvider;

  private final a_2<BatteryScanScheduler> batteryScanSchedulerProvider;

  private final a_2<LoginManager> loginManagerProvider;

  private final a_2<AlarmScheduler> alarmSchedulerProvider;

  /**
   * All ten argument types differ, so passing them in the wrong order in get() fails to compile.
   */
  public AlarmListPresenterImplFactory(a_2<Navigator> navigatorProvider,
      a_2<AlarmPlayer> alarmPlayerProvider, a_2<WakeLockManager> wakeLockManagerProvider,
      a_2<AlarmWorkflow> alarmWorkflowProvider, a_2<PresenceDomain> presenceDomainProvider,
      a_2<FeatureManager> featuresProvider,
      a_2<RevokeTimerManager> revokeTimerManagerProvider,
      a_2<BatteryScanScheduler> batteryScanSchedulerProvider,
      a_2<LoginManager> loginManagerProvider,
      a_2<AlarmScheduler> alarmSchedulerProvider) {
    this.navigatorProvider = navigatorProvider;
    this.alarmPlayerProvider = alarmPlayerProvider;
    this.wakeLockManagerProvider = wakeLockManagerProvider;
    this.alarmWorkflowProvider = alarmWorkflowProvider;
    this.presenceDomainProvider = presenceDomainProvider;
    this.featuresProvider = featuresProvider;
    this.revokeTimerManagerProvider = revokeTimerManagerProvider;
    this.batteryScanSchedulerProvider = batteryScanSchedulerProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.alarmSchedulerProvider = alarmSchedulerProvider;
  }

  @Override
  public final Object get() {
    // Every call asks each provider afresh. Whether dependencies are shared between presenters
    // depends on how those providers are scoped.
    return new AlarmListPresenterImpl(navigatorProvider.get(), alarmPlayerProvider.get(), wakeLockManagerProvider.get(), alarmWorkflowProvider.get(), presenceDomainProvider.get(), featuresProvider.get(), revokeTimerManagerProvider.get(), batteryScanSchedulerProvider.get(), loginManagerProvider.get(), alarmSchedulerProvider.get());
  }
}
