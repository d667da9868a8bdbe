package se.dravavia.tesapp.managers.alarm;

import android.app.AlarmManager;

/**
 * Each get() creates a new RevokeTimerManager with an empty pendingRevokes map and a counter at
 * zero.
 */
public final class RevokeTimerManagerFactory implements a.a.b_2 {
  private final javax.a.a_2<AlarmManager> alarmManagerProvider;

  public RevokeTimerManagerFactory(javax.a.a_2<AlarmManager> alarmManagerProvider) {
    this.alarmManagerProvider = alarmManagerProvider;
  }

  @Override
  public final Object get() {
    return new RevokeTimerManager(
        alarmManagerProvider.get());
  }
}
