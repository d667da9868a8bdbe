package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.LockInfo;

/**
 * A LoadableView; single locks and lists share the LockInfo type.
 */
public interface LockView extends LoadableView {
    void showLocks(List<LockInfo> locks);

    void showLock(LockInfo lock);

    void showLockChanged(LockInfo lock);

    void clearLocks();

    void showLockEmpty();

    void showLockError();
}
