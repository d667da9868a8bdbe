/*
 * Presenter for AreaListView, keyed by a person id, that locks and unlocks single LockEntry items,
 * refreshes the list and closes the screen.
 */
package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.AreaListView;
import se.dravavia.tesapp.views.personinfo.LockEntry;

public interface NotificationPresenter extends BasePresenter<AreaListView> {
    void setPerson(String personId);

    void unlock(LockEntry entry);

    void lock(LockEntry entry);

    void refresh();

    void close();
}
