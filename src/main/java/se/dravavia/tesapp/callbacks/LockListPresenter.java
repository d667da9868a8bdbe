package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.messages.LockListView;

/**
 * A PersonListPresenter, so it also inherits openKeyChain and openPerson.
 */
public interface LockListPresenter extends PersonListPresenter<LockListView> {
    void setFilter(String filterBy);

    void selectLock(LockInfo lock);

    void unselectLock(LockInfo lock);

    void refreshList();

    void clearList();
}
