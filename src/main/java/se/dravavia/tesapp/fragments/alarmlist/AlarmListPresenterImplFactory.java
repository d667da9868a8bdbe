/*
 * Dagger factory for AlarmListPresenterImpl: it keeps one Provider for each constructor argument,
 * and each get call builds a new presenter from the values those providers return at that moment.
 * Whether two presenters share a dependency depends on how that provider is bound, not on this
 * class.
 */
package se.dravavia.tesapp.fragments.alarmlist;

import dagger.internal.Factory;
import javax.inject.Provider;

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

public final class AlarmListPresenterImplFactory implements Factory {
  /**
   * Each provider feeds exactly one constructor parameter, and the field names follow the
   * parameter names.
   */
  private final Provider<Navigator> navigatorProvider;

  private final Provider<AlarmPlayer> alarmPlayerProvider;

  private final Provider<WakeLockManager> wakeLockManagerProvider;

  private final Provider<AlarmWorkflow> alarmWorkflowProvider;

  private final Provider<PresenceDomain> presenceDomainProvider;

  private final Provider<FeatureManager> featuresProvider;

  private final Provider<RevokeTimerManager> revokeTimerManagerProvider;

  private final Provider<BatteryScanScheduler> batteryScanSchedulerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<AlarmScheduler> alarmSchedulerProvider;

  public AlarmListPresenterImplFactory(Provider<Navigator> navigatorProvider,
      Provider<AlarmPlayer> alarmPlayerProvider, Provider<WakeLockManager> wakeLockManagerProvider,
      Provider<AlarmWorkflow> alarmWorkflowProvider, Provider<PresenceDomain> presenceDomainProvider,
      Provider<FeatureManager> featuresProvider,
      Provider<RevokeTimerManager> revokeTimerManagerProvider,
      Provider<BatteryScanScheduler> batteryScanSchedulerProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<AlarmScheduler> alarmSchedulerProvider) {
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
    // Arguments are passed by position and must match the constructor's order. For example, the
    // eighth, from batteryScanSchedulerProvider, becomes scanScheduler. Reordering the constructor
    // without reordering this call would pass the wrong provider's value or fail to compile.
    return new AlarmListPresenterImpl(navigatorProvider.get(), alarmPlayerProvider.get(), wakeLockManagerProvider.get(), alarmWorkflowProvider.get(), presenceDomainProvider.get(), featuresProvider.get(), revokeTimerManagerProvider.get(), batteryScanSchedulerProvider.get(), loginManagerProvider.get(), alarmSchedulerProvider.get());
  }
}
