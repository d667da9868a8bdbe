package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.views.personinfo.LockEntry;

/**
 * Shows LockEntry items, the same type NotificationPresenter passes to unlock and lock.
 */
public interface AreaListView extends BaseView {
    void showLocks(List<LockEntry> entries);

    void hideSearchProgress();

    void showOutOfRange();

    void closeScreen();

    void enterSearchMode();

    void showSearchProgress();
}
