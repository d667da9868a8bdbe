/*
 * Dagger factory that builds a new AlarmScheduler each time get is called. It gets the context,
 * the AlarmManager and the login session from their providers, reading each provider again on
 * every call.
 */
package se.dravavia.tesapp;

import android.app.AlarmManager;
import android.content.Context;

import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class SchedulerFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<AlarmManager> alarmManagerProvider;

  private final javax.inject.Provider<SessionUserPrefs> loginSessionProvider;

  public SchedulerFactory(
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AlarmManager> alarmManagerProvider,
      javax.inject.Provider<SessionUserPrefs> loginSessionProvider) {
    this.contextProvider = contextProvider;
    this.alarmManagerProvider = alarmManagerProvider;
    this.loginSessionProvider = loginSessionProvider;
  }

  @Override
  public final Object get() {
    return new AlarmScheduler(contextProvider.get(), alarmManagerProvider.get(),
        loginSessionProvider.get());
  }
}
