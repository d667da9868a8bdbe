/*
 * Converts app-side values into codes for the Ace side: operations to AceAction, AceAction to
 * event shorts, and AccessRight and Weekday constants to zero-based shorts. Each method checks its
 * input against a fixed list and throws IllegalArgumentException for anything else.
 */
package se.dravavia.tesapp.managers.lock;

import se.dravavia.android.ble.settings.AccessRight;
import se.dravavia.android.ble.settings.AceAction;
import se.dravavia.android.ble.settings.Weekday;

/**
 * Helper class to map between Ace types and the app's lock types.
 */

public final class AceLockMapper {

  /**
   * Accepts only LockManager.OperationType values, e.g. 2 (UNLOCK) gives AceAction.UNLOCK, while 0
   * or 4 throws.
   */
  public static int toAceOperation(int operation) {

    switch (operation) {
      case LockManager.OperationType.LOCK:
        return AceAction.LOCK;
      case LockManager.OperationType.UNLOCK:
        return AceAction.UNLOCK;
      case LockManager.OperationType.TOGGLE:
        return AceAction.TOGGLE;
      default:
        throw new IllegalArgumentException("Invalid lock operation for AceLock.");
    }

  }

  /**
   * Only LOCK (1) and UNLOCK (0) map; TOGGLE throws.
   */
  public static short toAceEvent(int aceAction) {

    if (aceAction == AceAction.LOCK) {
      return 1;
    } else if (aceAction == AceAction.UNLOCK) {
      return 0;
    }
    throw new IllegalArgumentException("Invalid Ace action, cannot cast to LockMessage.LockEvent.");

  }

  /**
   * AccessRight CODE_0 to CODE_3 map to 0 to 3 in order.
   */
  public static short toAceBatteryState(int batteryState) {

    if (batteryState == AccessRight.CODE_0) {
      return 0;
    } else if (batteryState == AccessRight.CODE_1) {
      return 1;
    } else if (batteryState == AccessRight.CODE_2) {
      return 2;
    } else if (batteryState == AccessRight.CODE_3) {
      return 3;
    }
    throw new IllegalArgumentException("Invalid Ace battery state, cannot cast to LockMessage.BatteryCode.");

  }

  /**
   * Weekday CODE_0 to CODE_12 map to 0 to 12; the hex returns are on the same scale, e.g. CODE_11
   * gives 0xB, which is 11.
   */
  public static short toAceErrorCode(int errorCode) {
    if (errorCode == Weekday.CODE_0) {
      return 0;
    } else if (errorCode == Weekday.CODE_1) {
      return 1;
    } else if (errorCode == Weekday.CODE_2) {
      return 2;
    } else if (errorCode == Weekday.CODE_3) {
      return 3;
    } else if (errorCode == Weekday.CODE_4) {
      return 4;
    } else if (errorCode == Weekday.CODE_5) {
      return 5;
    } else if (errorCode == Weekday.CODE_6) {
      return 6;
    } else if (errorCode == Weekday.CODE_7) {
      return 7;
    } else if (errorCode == Weekday.CODE_8) {
      return 8;
    } else if (errorCode == Weekday.CODE_9) {
      return 9;
    } else if (errorCode == Weekday.CODE_10) {
      return 0xa;
    } else if (errorCode == Weekday.CODE_11) {
      return 0xB;
    } else if (errorCode == Weekday.CODE_12) {
      return 0xC;
    }
    throw new IllegalArgumentException("Invalid Ace battery state, cannot cast to LockMessage.BatteryCode.");
  }
}
