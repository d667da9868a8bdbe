/*
 * Polls the server every five seconds once detachView2 has been called. Each tick requests the
 * admin colleague list for the logged-in department and hands the result to the loader's colleague
 * consumer, then fetches all alarms. stop ends the polling by disposing the stored subscription.
 */
package se.dravavia.tesapp.fragments.maintablet;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetAdminColleaguesAction;

public final class MainTabletPresenterImpl implements MainTabletView {

    ServerDataLoader component;

    public MainTabletPresenterImpl(ServerDataLoader serverDataLoader) {
        this.component = serverDataLoader;
    }

    private Disposable disposable;

    @Override
    public void stop() {
        // disposable is only assigned in detachView2, so stop must come after it.
        disposable.dispose();
    }

    @Override
    public void detachView2() {
        // interval emits first after five seconds, not at once; an exception thrown by
        // loadColleagues ends the stream, prints the trace and stops further polls.
        disposable = Observable.interval(5L, TimeUnit.SECONDS)
                .doOnNext(this::loadColleagues).subscribe(ignored -> { }, Throwable::printStackTrace);


    }

    @Override
    public void start() {
    }

    @Override
    public void attachView(BaseView colleaguesFragment) {

    }

    private void loadColleagues(Long ignore) throws Exception {
        ServerDataLoader loader = component;
        GetAdminColleaguesAction action = new GetAdminColleaguesAction();
        loader.serverHandler.addAction(action, loader.loginManager.getDepartmentGuid())
                .subscribe(loader.colleagueListConsumer(), ServerDataLoader.colleagueErrorHandler());
        component.fetchAllAlarms();
    }

}
