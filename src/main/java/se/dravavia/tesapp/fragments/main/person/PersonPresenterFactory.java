package se.dravavia.tesapp.fragments.main.person;

import se.dravavia.tesapp.activities.errors.Navigator2;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.DepartmentDataLoader;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.util.MainHandler;

/**
 * Creates a new PersonPresenter on every get(); nothing is cached between calls.
 */
public final class PersonPresenterFactory implements a.a.b_2 {
    private final javax.a.a_2<MainHandler> settingsProvider;
    private final javax.a.a_2<Navigator> lockManagerProvider;
    private final javax.a.a_2<DataManager> dataManagerProvider;
    private final javax.a.a_2<SessionUserPrefs> loginManagerProvider;
    private final javax.a.a_2<AccessControl> moduleCheckerProvider;
    private final javax.a.a_2<Navigator2> navigatorProvider;
    private final javax.a.a_2<DepartmentDataLoader> personUseCaseProvider;
    private final javax.a.a_2<FeatureManager> featureTogglesProvider;

    /**
     * Providers are stored unresolved. Each dependency is fetched only when get() runs.
     */
    public PersonPresenterFactory(javax.a.a_2<MainHandler> settingsProvider,
                                  javax.a.a_2<Navigator> lockManagerProvider,
                                  javax.a.a_2<DataManager> dataManagerProvider,
                                  javax.a.a_2<SessionUserPrefs> loginManagerProvider,
                                  javax.a.a_2<AccessControl> moduleCheckerProvider,
                                  javax.a.a_2<Navigator2> navigatorProvider,
                                  javax.a.a_2<DepartmentDataLoader> personUseCaseProvider,
                                  javax.a.a_2<FeatureManager> featureTogglesProvider) {
        this.settingsProvider = settingsProvider;
        this.lockManagerProvider = lockManagerProvider;
        this.dataManagerProvider = dataManagerProvider;
        this.loginManagerProvider = loginManagerProvider;
        this.moduleCheckerProvider = moduleCheckerProvider;
        this.navigatorProvider = navigatorProvider;
        this.personUseCaseProvider = personUseCaseProvider;
        this.featureTogglesProvider = featureTogglesProvider;
    }

    @Override
    public final Object get() {
        // Arguments follow PersonPresenter's constructor order. Reordering either side without the
        // other would swap same-typed dependencies or fail to compile.
        return new PersonPresenter(settingsProvider.get(), lockManagerProvider.get(),
                dataManagerProvider.get(), loginManagerProvider.get(),
                moduleCheckerProvider.get(), navigatorProvider.get(), personUseCaseProvider.get(),
                featureTogglesProvider.get());
    }
}
