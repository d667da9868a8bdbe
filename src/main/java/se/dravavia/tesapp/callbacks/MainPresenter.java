/*
 * Presenter for MainView that drives a lock device session. It takes AceEvent values and a chosen
 * LockDevice, and accepts lock, unlock, settings, save and completion commands.
 */
package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lockadapter.AceEvent;
import se.dravavia.tesapp.messages.MainView;

/**
 * Events and device state arrive one at a time through handleEvent and selectDevice.
 */
public interface MainPresenter extends BasePresenter<MainView> {
    void setInstallationType(int installationType);

    void applyBlacklistAddress(String address);

    void loadLock(String lockId, String description, String personId);

    void handleEvent(AceEvent event);

    void selectDevice(LockDevice device);

    void saveLockDescription(String description);

    /**
     * Takes an AceEvent, the same type handleEvent receives and MainView.showSettings displays.
     */
    void applySettings(AceEvent settings);

    void stopScanAndClose();

    void unlock();

    void lock();

    void saveNewLock();

    void completeOperation();

    void fetchGearLockSecret();
}
