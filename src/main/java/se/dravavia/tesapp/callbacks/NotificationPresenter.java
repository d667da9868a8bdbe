package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.AreaListView;
import se.dravavia.tesapp.views.personinfo.LockEntry;

/**
 * Bound to AreaListView; items shown and hidden are LockEntry values.
 */
public interface NotificationPresenter extends BasePresenter<AreaListView> {
    void setMessage(String message);

    void showItem(LockEntry entry);

    void hideItem(LockEntry entry);

    void markRead();

    void clearAll();
}
