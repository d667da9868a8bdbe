package se.dravavia.tesapp.fragments.alarm;

import se.dravavia.tesapp.managers.alarm.RevokeTimerManager;

public final class AlarmFragmentBinder {

  /**
   * Assigns the package-visible alarmManager that cancelRevokeTimer uses.
   */
  public static void setAlarmManager(AlarmFragment fragment, RevokeTimerManager manager) {
    fragment.alarmManager = manager;
  }
}
