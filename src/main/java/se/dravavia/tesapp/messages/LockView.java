/*
 * LoadableView behind LockPresenter showing LockInfo lists, an unregister confirmation, admin
 * reminders and searching, and an add-lock dialog.
 */
package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.LockInfo;

public interface LockView extends LoadableView {
    void showLocks(List<LockInfo> locks);

    void confirmUnregister(LockInfo lock);

    void showAdminReminder(LockInfo lock);

    void showAddLockDialog();

    void showLockUnregistered();

    void showAdminSearching();
}
