/*
 * A Dagger factory that builds a new RevokeTimerManager on each get(), with an empty
 * pending-revoke map around the provided AlarmManager.
 */
package se.dravavia.tesapp.managers.alarm;

import android.app.AlarmManager;

public final class RevokeTimerManagerFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<AlarmManager> alarmManagerProvider;

  public RevokeTimerManagerFactory(javax.inject.Provider<AlarmManager> alarmManagerProvider) {
    this.alarmManagerProvider = alarmManagerProvider;
  }

  @Override
  public final Object get() {
    return new RevokeTimerManager(
        alarmManagerProvider.get());
  }
}
