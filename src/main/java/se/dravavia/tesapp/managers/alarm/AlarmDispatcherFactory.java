/*
 * A Dagger factory that builds a fresh AlarmDispatcher each time get() is called. It holds one
 * provider per constructor dependency and resolves each of them anew on every call, so the new
 * dispatcher gets whatever instances those providers supply at that moment. The factory keeps no
 * dispatcher of its own and does no other setup.
 */
package se.dravavia.tesapp.managers.alarm;

import android.content.Context;

import se.dravavia.tesapp.actions.DataSaver;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.ActivityTracker;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class AlarmDispatcherFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<DataManager> dataManagerProvider;

  private final javax.inject.Provider<DataSaver> sessionProviderProvider;

  private final javax.inject.Provider<RevokeTimerManager> revokeTimersProvider;

  private final javax.inject.Provider<AlarmPlayer> alarmSoundManagerProvider;

  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<AccessControl> moduleAccessProvider;

  private final javax.inject.Provider<ActivityTracker> activityLauncherProvider;

  private final javax.inject.Provider<SessionUserPrefs> loginSessionsProvider;

  public AlarmDispatcherFactory(
      javax.inject.Provider<DataManager> dataManagerProvider,
      javax.inject.Provider<DataSaver> sessionProviderProvider,
      javax.inject.Provider<RevokeTimerManager> revokeTimersProvider,
      javax.inject.Provider<AlarmPlayer> alarmSoundManagerProvider,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AccessControl> moduleAccessProvider,
      javax.inject.Provider<ActivityTracker> activityLauncherProvider,
      javax.inject.Provider<SessionUserPrefs> loginSessionsProvider) {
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
    // Providers are passed in the same order as the AlarmDispatcher constructor parameters. The
    // dispatcher constructor registers a new call-state listener, so each get() adds another
    // listener.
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
