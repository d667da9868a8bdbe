package se.dravavia.tesapp.managers.lock;

/**
 * Reasons passed to LockListener.onError. LockManager sends CONNECTION_FAILED when Bluetooth
 * cannot be enabled.
 */
public enum LockError {
  /**
   * Unknown error.
   */
  UNKNOWN,

  /**
   * Failed to communicate due to connection error.
   */
  CONNECTION_FAILED,

  /**
   * Timeout with lock.
   */
  TIMED_OUT,

  /**
   * Communication failed due to wrong keys.
   */
  INVALID_KEYS,

  /**
   * Communication failed due to expired keys.
   */
  EXPIRED_KEYS,

  /**
   * Communication failed while clearing lock blacklist.
   */
  CLEAR_BLACKLIST_FAILED,

  /**
   * Communication failed while adding to lock blacklist.
   */
  ADD_BLACKLIST_FAILED,

  /**
   * Lock battery is dead.
   */
  BATTERY_DEAD,

  /**
   * Locking the lock failed.
   */
  SECURE_LOCK_FAILED,

  /**
   * Door is not closed properly.
   */
  DOOR_OPEN_ERROR,

  /**
   * Hardware error in the lock.
   */
  HARDWARE_ERROR,

  TBDN_MISSING
}
