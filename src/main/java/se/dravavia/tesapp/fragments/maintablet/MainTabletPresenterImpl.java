package se.dravavia.tesapp.fragments.maintablet;

import io.reactivex.n;

import java.util.concurrent.TimeUnit;

import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetAdminColleaguesAction;

/**
 * Loads colleagues and alarms through the shared ServerDataLoader. The work is scheduled in
 * detachView2() with a five-second value and released in stop().
 */
public final class MainTabletPresenterImpl implements MainTabletView {

    ServerDataLoader component;

    public MainTabletPresenterImpl(ServerDataLoader serverDataLoader) {
        this.component = serverDataLoader;
    }

    private io.reactivex.b.b_2 disposable;

    @Override
    public void stop() {
        // disposable is assigned only in detachView2(), so that must run before stop().
        disposable.i_();
    }

    @Override
    public void detachView2() {
        disposable = n.b(5L, TimeUnit.SECONDS)
                .b(this::loadColleagues).h();


    }

    @Override
    public void start() {
    }

    @Override
    public void showColleagues(BaseView colleaguesFragment) {

    }

    /**
     * The emitted value is unused. Each run requests admin colleagues for the session's
     * department, then fetches all alarms.
     */
    private void loadColleagues(Long ignore) throws Exception {
        ServerDataLoader loader = component;
        GetAdminColleaguesAction action = new GetAdminColleaguesAction();
        loader.actionHandler.addAction(action, loader.session.getDepartmentId())
                .a(loader.colleaguesHandler(), ServerDataLoader.errorHandler());
        component.fetchAllAlarms();
    }

}
