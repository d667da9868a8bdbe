package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.LockHistoryView;

/**
 * Presenter of the lock history (LockHistoryView), with no methods of its own.
 */
public interface ReportPresenter extends BasePresenter<LockHistoryView> {
}
