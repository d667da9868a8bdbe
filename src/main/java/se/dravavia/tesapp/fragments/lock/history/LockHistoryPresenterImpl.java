package se.dravavia.tesapp.fragments.lock.history;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.realm.RealmResults;

import se.dravavia.tesapp.callbacks.ReportPresenter;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockHistory;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.LockHistoryView;

/**
 * Loads the lock history from the local database and displays it with the view.
 */

public final class LockHistoryPresenterImpl implements ReportPresenter {

    @Override
    public void attachView(BaseView view) {
        this.view = (LockHistoryView) view;
    }

    public LockHistoryPresenterImpl(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    @Override
    public void detachView() {
        // The stored lock history is delivered on the main thread. Errors are logged, not shown.
        subscription = dataManager.getLockHistory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHistoryLoaded, timber.log.Timber::i);
    }

    @Override
    public void start(){
        view = null;
    }

    @Override
    public void stop(){
        // Stops further history updates from reaching the view.
        subscription.dispose();
    }

    private void onHistoryLoaded(RealmResults<LockHistory> lockHistory) throws Exception {
        view.showLockHistory(lockHistory);
    }

    /**
     * Database access used to fetch the lock history.
     */
    private DataManager dataManager;
    /**
     * View used to show the lock history.
     */
    private LockHistoryView view;
    /**
     * Subscription used to react to incoming history items.
     */
    private Disposable subscription;
}
