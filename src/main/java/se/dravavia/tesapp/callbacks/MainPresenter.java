package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lockadapter.AceEvent;
import se.dravavia.tesapp.messages.MainView;

/**
 * onResume and onPause are declared separately from the start and stop inherited from
 * BasePresenter. Events and device state arrive one at a time through handleEvent and handleState.
 */
public interface MainPresenter extends BasePresenter<MainView> {
    void setTabIndex(int tabIndex);

    void setTitle(String title);

    void showDialog(String title, String message, String buttonLabel);

    void handleEvent(AceEvent event);

    void handleState(LockDevice state);

    void showMessage(String message);

    void removeEvent(AceEvent event);

    void onResume();

    void onPause();

    void openDrawer();

    void closeDrawer();

    void showProgress();

    void hideProgress();
}
