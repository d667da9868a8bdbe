package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.LockInfo;

/**
 * A LoadableView attached through LockListPresenter.
 */
public interface LockListView extends LoadableView {
    void showLockList(List<LockInfo> all);

    void showLockListChanged(List<LockInfo> added);

    void clearLockList();

    void showLockListEmpty();

    void showLockListError();
}
