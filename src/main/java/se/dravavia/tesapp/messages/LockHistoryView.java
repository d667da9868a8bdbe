/*
 * View that receives a whole list of LockHistory entries in one call.
 */
package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.LockHistory;

public interface LockHistoryView extends BaseView {
    void showLockHistory(List<LockHistory> list);
}
