package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lockadapter.AceEvent;

/**
 * Tabs are addressed by an int index in showMainIndex, showMainTab and hideMainTab.
 */
public interface MainView extends BaseView {
    void showMainIndex(int tabIndex);

    void showMainTitle(String title);

    /**
     * Takes a list of LockDevice, while MainPresenter.handleState receives a single LockDevice.
     */
    void showMainStates(List<LockDevice> states);

    void showMainLock(LockInfo lockInfo);

    void showMainEvent(AceEvent event);

    void showMainMessage(String message);

    void clearMain();

    void showMainDrawer();

    void hideMainDrawer();

    void showMainLoading();

    void showMainTab(int tab);

    void showMainContent();

    void hideMainTab(int tab);

    void showMainEmpty();

    void showMainError();

    void showMainDone();

    void showMainReady();

    void showMainSaved();

    void showMainReset();

    void showMainShare();

    void showMainExport();

    void showMainImport();

    void showMainPrint();

    void showMainEmail();

    void showMainDismiss();

    void showMainWarning();
}
