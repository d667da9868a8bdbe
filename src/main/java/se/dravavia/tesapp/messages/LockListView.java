/*
 * LoadableView that lists LockInfo items, either all or nearby ones, and shows installer actions,
 * an out-of-range notice and a close call.
 */
package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.LockInfo;

public interface LockListView extends LoadableView {
    void showLockList(List<LockInfo> all);

    void showNearbyLocks(List<LockInfo> nearbyLocks);

    void showInstallerActions();

    void showOutOfRange();

    void closeScreen();
}
