/*
 * View behind MainPresenter for a lock device session. It offers a choice among LockDevice entries
 * and shows LockInfo, owners and AceEvent settings. It also reports connect, read, update, unlock,
 * lock, calibration and gear-lock progress and their outcomes.
 */
package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lockadapter.AceEvent;

/**
 * The int arguments are string resources, except for setUpdateState, which takes an UpdateState value.
 */
public interface MainView extends BaseView {
    void showLockError(int resId);

    void setTitle(String title);

    /**
     * Lists LockDevice values, the type MainPresenter.selectDevice accepts back.
     */
    void showLockChooser(List<LockDevice> devices);

    void showLockInfo(LockInfo lockInfo);

    /**
     * Takes an AceEvent, the same type MainPresenter.applySettings receives.
     */
    void showSettings(AceEvent event);

    void showLockOwners(String names);

    void showConnecting();

    void dismissConnecting();

    void showReadingSettings();

    void closeScreen();

    void setRegisterButtonText(int resId);

    void dismissProgress();

    void setUpdateState(int updateState);

    void showConfigUpdated();

    void showDisconnected();

    void showUnlocking();

    void showOperationSucceeded();

    void showLocking();

    void showOperationFailed();

    void showCalibrating();

    void showCalibrationError();

    void selectNormalLockType();

    void showDoorOpen();

    void showFetchingGearLockData();

    void askToActivateGearLock();

    void showUpdatingSettings();
}
