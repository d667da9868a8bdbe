/*
 * Builds a new ActivityPresenter on each get() call, drawing one value from each of six providers.
 * The arguments are passed by position in the presenter's constructor order: DataManager,
 * Navigator, PunchClockManager, AccessControl, SessionUserPrefs and RemoteActionSender.
 */
package se.dravavia.tesapp.fragments.personnelactivity;

import dagger.internal.Factory;
import javax.inject.Provider;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.PunchClockManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;

public final class ActivityPresenterFactory implements Factory<ActivityPresenter> {

    private final Provider<DataManager> dataManagerProvider;
    /**
     * The provider field names do not match the types they supply, so the type parameter, not the
     * name, tells which constructor slot each one fills.
     */
    private final Provider<Navigator> timeManagerProvider;
    private final Provider<PunchClockManager> actionPermissionsProvider;
    private final Provider<AccessControl> permissionsProvider;
    private final Provider<SessionUserPrefs> loginManagerProvider;
    private final Provider<RemoteActionSender> actionSenderProvider;

    public ActivityPresenterFactory(Provider<DataManager> dataManagerProvider, Provider<Navigator> timeManagerProvider, Provider<PunchClockManager> actionPermissionsProvider, Provider<AccessControl> permissionsProvider, Provider<SessionUserPrefs> loginManagerProvider, Provider<RemoteActionSender> actionSenderProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.timeManagerProvider = timeManagerProvider;
        this.actionPermissionsProvider = actionPermissionsProvider;
        this.permissionsProvider = permissionsProvider;
        this.loginManagerProvider = loginManagerProvider;
        this.actionSenderProvider = actionSenderProvider;
    }

    @Override public ActivityPresenter get() {
        // Nothing is cached here, so each call yields a separate presenter with its own activity
        // and view state.
        return new ActivityPresenter(dataManagerProvider.get(), timeManagerProvider.get(), actionPermissionsProvider.get(), permissionsProvider.get(), loginManagerProvider.get(), actionSenderProvider.get());
    }
}
