package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.messages.LockView;

/**
 * Open, close and delete take a LockInfo per call, while setLockName, setLockCode and cancelLock
 * do not.
 */
public interface LockPresenter extends PersonListPresenter<LockView> {
    void setLockInfo(LockInfo lock);

    void setLockName(String name);

    void openLock(LockInfo lock);

    void setLockCode(String code);

    void closeLock(LockInfo lock);

    void refreshLocks();

    void deleteLock(LockInfo lock);

    void cancelLock();
}
