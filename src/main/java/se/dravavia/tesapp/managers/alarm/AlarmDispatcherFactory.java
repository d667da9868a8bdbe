package se.dravavia.tesapp.managers.alarm;

import android.content.Context;

import se.dravavia.tesapp.actions.DataSaver;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.ActivityTracker;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

/**
 * Each get() builds a new AlarmDispatcher from the current values of the eight stored providers.
 * Every new dispatcher registers its own call-state listener in its constructor.
 */
public final class AlarmDispatcherFactory implements a.a.b_2 {
  private final javax.a.a_2<DataManager> dataManagerProvider;

  private final javax.a.a_2<DataSaver> sessionProviderProvider;

  private final javax.a.a_2<RevokeTimerManager> revokeTimersProvider;

  private final javax.a.a_2<AlarmPlayer> alarmSoundManagerProvider;

  private final javax.a.a_2<Context> contextProvider;

  private final javax.a.a_2<AccessControl> moduleAccessProvider;

  private final javax.a.a_2<ActivityTracker> activityLauncherProvider;

  private final javax.a.a_2<SessionUserPrefs> loginSessionsProvider;

  public AlarmDispatcherFactory(
      javax.a.a_2<DataManager> dataManagerProvider,
      javax.a.a_2<DataSaver> sessionProviderProvider,
      javax.a.a_2<RevokeTimerManager> revokeTimersProvider,
      javax.a.a_2<AlarmPlayer> alarmSoundManagerProvider,
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<AccessControl> moduleAccessProvider,
      javax.a.a_2<ActivityTracker> activityLauncherProvider,
      javax.a.a_2<SessionUserPrefs> loginSessionsProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.sessionProviderProvider = sessionProviderProvider;
    this.revokeTimersProvider = revokeTimersProvider;
    this.alarmSoundManagerProvider = alarmSoundManagerProvider;
    this.contextProvider = contextProvider;
    this.moduleAccessProvider = moduleAccessProvider;
    this.activityLauncherProvider = activityLauncherProvider;
    this.loginSessionsProvider = loginSessionsProvider;
  }

  @Override
  public final Object get() {
    // The argument order must match the AlarmDispatcher constructor: sessionProvider comes second
    // and revokeTimers third. This differs from the field order in AlarmDispatcher. Swapping two
    // arguments of the same type would compile silently.
    return new AlarmDispatcher(
        dataManagerProvider.get(),
        sessionProviderProvider.get(),
        revokeTimersProvider.get(),
        alarmSoundManagerProvider.get(),
        contextProvider.get(),
        moduleAccessProvider.get(),
        activityLauncherProvider.get(),
        loginSessionsProvider.get());
  }
}
