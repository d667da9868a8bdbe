/*
 * Presents the alarm log. detachView2 subscribes to the data manager's alarm log results as a
 * Flowable, lets only loaded results through and passes each one to handleAlarmLog. stop disposes
 * that subscription, so detachView2 must have run before stop is called. attachView stores the
 * view as an EmptyStateView, and start sets that reference back to null.
 */
package se.dravavia.tesapp.fragments.alarmlog;

import android.os.Handler;

import io.reactivex.functions.Predicate;
import io.reactivex.disposables.Disposable;
import io.realm.RealmResults;

import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.callbacks.MapPresenter;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.AlarmLogEntry;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.EmptyStateView;
import se.dravavia.tesapp.util.MainHandler;

public final class AlarmLogPresenter implements MapPresenter {

    private final DataManager dataManager;
    private ServerDataLoader actionHandler;
    private final Handler handler;
    private EmptyStateView view;
    private Disposable disposable;

    @Override
    public void start() {
        this.view = null;
    }

    @Override
    public void stop() {
        disposable.dispose();
    }

    public AlarmLogPresenter(ServerDataLoader actionHandler, DataManager dataManager, MainHandler handler) {
        this.actionHandler = actionHandler;
        this.dataManager = dataManager;
        this.handler = handler;
    }

    @Override
    public void detachView2() {
        // Realm results can be emitted before the async query finishes; the isLoaded filter drops
        // those emissions.
        disposable = dataManager.getAlarmLogList().asFlowable().filter((Predicate<RealmResults<AlarmLogEntry>>) RealmResults::isLoaded).subscribe(this::handleAlarmLog);
    }

    private void handleAlarmLog(RealmResults<AlarmLogEntry> alarmlogs) throws Exception {
    }

    @Override
    public void attachView(BaseView view) {
        // The cast requires an EmptyStateView; any other BaseView throws here.
        this.view = (EmptyStateView) view;
    }
}
