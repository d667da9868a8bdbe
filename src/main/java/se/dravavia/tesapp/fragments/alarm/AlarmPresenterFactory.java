/*
 * A Dagger factory: every get() builds a new AlarmPresenter from one value of each of its fifteen
 * providers, passed in the same order as the AlarmPresenter constructor's parameters.
 */
package se.dravavia.tesapp.fragments.alarm;

public final class AlarmPresenterFactory
  implements dagger.internal.Factory
{
  /**
   * Several field names don't match their types (this one supplies the Navigator, timerProvider
   * the AccessControl), so the wiring depends on position, not on names.
   */
  private final javax.inject.Provider<se.dravavia.tesapp.managers.navigation.Navigator> alarmRepositoryProvider;
  private final javax.inject.Provider<se.dravavia.tesapp.domain.AccessControl> timerProvider;
  private final javax.inject.Provider<android.telephony.TelephonyManager> telephonyProvider;
  private final javax.inject.Provider<se.dravavia.tesapp.domain.AlarmWorkflow> alarmUseCaseProvider;
  private final javax.inject.Provider<se.dravavia.tesapp.util.MainHandler> mainThreadPosterProvider;
  private final javax.inject.Provider<se.dravavia.tesapp.domain.ServiceListBuilder> listBuilderProvider;
  private final javax.inject.Provider<se.dravavia.tesapp.data.DataManager> dataManagerProvider;
  private final javax.inject.Provider<se.dravavia.tesapp.domain.FeatureManager> featureFlagsProvider;
  private final javax.inject.Provider<se.dravavia.tesapp.managers.beacon.BatteryScanScheduler> alarmNotifierProvider;
  private final javax.inject.Provider<se.dravavia.tesapp.domain.PresenceDomain> presenceUseCaseProvider;
  /**
   * Supplies the LoginManager, which the presenter keeps as its session manager.
   */
  private final javax.inject.Provider<se.dravavia.tesapp.managers.login.LoginManager> sessionManagerProvider;

  /**
   * Supplies SessionUserPrefs, which the presenter stores as loginManager.
   */
  private final javax.inject.Provider<se.dravavia.tesapp.managers.login.SessionUserPrefs> loginManagerProvider;

  /**
   * Supplies the ServerDataLoader, used both by the base presenter and for schedules and
   * colleagues.
   */
  private final javax.inject.Provider<se.dravavia.tesapp.actions.ServerDataLoader> scheduleRepositoryProvider;

  private final javax.inject.Provider<se.dravavia.tesapp.managers.alarm.AlarmHandler> forwardManagerProvider;
  private final javax.inject.Provider<se.dravavia.tesapp.AlarmScheduler> reminderManagerProvider;

  /**
   * Only stores the providers; nothing is created until get() is called.
   */
  public AlarmPresenterFactory(
      javax.inject.Provider<se.dravavia.tesapp.managers.navigation.Navigator> alarmRepositoryProvider,
       javax.inject.Provider<se.dravavia.tesapp.domain.AccessControl> timerProvider,
       javax.inject.Provider<android.telephony.TelephonyManager> telephonyProvider,
       javax.inject.Provider<se.dravavia.tesapp.domain.AlarmWorkflow> alarmUseCaseProvider,
       javax.inject.Provider<se.dravavia.tesapp.util.MainHandler> mainThreadPosterProvider,
       javax.inject.Provider<se.dravavia.tesapp.domain.ServiceListBuilder> listBuilderProvider,
       javax.inject.Provider<se.dravavia.tesapp.data.DataManager> dataManagerProvider,
       javax.inject.Provider<se.dravavia.tesapp.domain.FeatureManager> featureFlagsProvider,
       javax.inject.Provider<se.dravavia.tesapp.managers.beacon.BatteryScanScheduler> alarmNotifierProvider,
       javax.inject.Provider<se.dravavia.tesapp.domain.PresenceDomain> presenceUseCaseProvider,
       javax.inject.Provider<se.dravavia.tesapp.managers.login.LoginManager> sessionManagerProvider,
       javax.inject.Provider<se.dravavia.tesapp.managers.login.SessionUserPrefs> loginManagerProvider,
       javax.inject.Provider<se.dravavia.tesapp.actions.ServerDataLoader> scheduleRepositoryProvider,
       javax.inject.Provider<se.dravavia.tesapp.managers.alarm.AlarmHandler> forwardManagerProvider,
       javax.inject.Provider<se.dravavia.tesapp.AlarmScheduler> reminderManagerProvider) {
    this.alarmRepositoryProvider = alarmRepositoryProvider;
    this.timerProvider = timerProvider;
    this.telephonyProvider = telephonyProvider;
    this.alarmUseCaseProvider = alarmUseCaseProvider;
    this.mainThreadPosterProvider = mainThreadPosterProvider;
    this.listBuilderProvider = listBuilderProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.featureFlagsProvider = featureFlagsProvider;
    this.alarmNotifierProvider = alarmNotifierProvider;
    this.presenceUseCaseProvider = presenceUseCaseProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.scheduleRepositoryProvider = scheduleRepositoryProvider;
    this.forwardManagerProvider = forwardManagerProvider;
    this.reminderManagerProvider = reminderManagerProvider;
  }

  /**
   * Each call asks every provider again, so whether dependencies are shared depends on each
   * provider's binding.
   */
  @Override public Object get() {
    return new AlarmPresenter(
        alarmRepositoryProvider.get(),
        timerProvider.get(),
        telephonyProvider.get(),
        alarmUseCaseProvider.get(),
        mainThreadPosterProvider.get(),
        listBuilderProvider.get(),
        dataManagerProvider.get(),
        featureFlagsProvider.get(),
        alarmNotifierProvider.get(),
        presenceUseCaseProvider.get(),
        sessionManagerProvider.get(),
        loginManagerProvider.get(),
        scheduleRepositoryProvider.get(),
        forwardManagerProvider.get(),
        reminderManagerProvider.get());
  }
}
