/*
 * Callbacks through which lock operations report connection changes, lock and unlock results,
 * errors, lock info, Ace messages, timeouts and raw event codes.
 */
package se.dravavia.tesapp.managers.lock;

import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.managers.lockadapter.AceEvent;

public interface LockListener {
  void onConnected();

  void onUnlocked();

  void onLocked();

  void onDisconnected();

  void onError(LockError error);

  void onLockInfo(LockInfo info);

  void onMessage(AceEvent ace);

  void onTimeout();

  void onEvent(short event);
}
