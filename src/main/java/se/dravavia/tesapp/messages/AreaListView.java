package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.views.personinfo.LockEntry;

/**
 * Shows LockEntry items, the same type NotificationPresenter passes to showItem and hideItem.
 */
public interface AreaListView extends BaseView {
    void showAreas(List<LockEntry> items);

    void clearAreas();

    void showAreaEmpty();

    void showAreaError();

    void showAreaLoading();

    void showAreaContent();
}
