package se.dravavia.tesapp;

import android.app.AlarmManager;
import android.content.Context;

import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class SchedulerFactory implements a.a.b_2 {
  private final javax.a.a_2<Context> contextProvider;

  private final javax.a.a_2<AlarmManager> alarmManagerProvider;

  private final javax.a.a_2<SessionUserPrefs> loginSessionProvider;

  public SchedulerFactory(
      javax.a.a_2<Context> contextProvider,
      javax.a.a_2<AlarmManager> alarmManagerProvider,
      javax.a.a_2<SessionUserPrefs> loginSessionProvider) {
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
