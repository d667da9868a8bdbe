/*
 * Dagger factory that builds a PersonPresenter from eight providers, one for each constructor
 * argument. The constructor only stores the providers, so nothing is resolved until get is called.
 * Each get call asks every provider for an instance and constructs a new presenter, so whether
 * collaborators are shared between presenters depends on how each provider is bound.
 */
package se.dravavia.tesapp.fragments.main.person;

import se.dravavia.tesapp.activities.errors.VisitStarter;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.DepartmentDataLoader;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.util.MainHandler;

public final class PersonPresenterFactory implements dagger.internal.Factory {
    /**
     * Each provider's type matches one PersonPresenter constructor parameter, in the same order,
     * which get relies on.
     */
    private final javax.inject.Provider<MainHandler> settingsProvider;
    private final javax.inject.Provider<Navigator> lockManagerProvider;
    private final javax.inject.Provider<DataManager> dataManagerProvider;
    private final javax.inject.Provider<SessionUserPrefs> loginManagerProvider;
    private final javax.inject.Provider<AccessControl> moduleCheckerProvider;
    private final javax.inject.Provider<VisitStarter> navigatorProvider;
    private final javax.inject.Provider<DepartmentDataLoader> personUseCaseProvider;
    private final javax.inject.Provider<FeatureManager> featureTogglesProvider;

    /**
     * Stores the providers without calling them, so dependencies are resolved lazily in get.
     */
    public PersonPresenterFactory(javax.inject.Provider<MainHandler> settingsProvider,
                                  javax.inject.Provider<Navigator> lockManagerProvider,
                                  javax.inject.Provider<DataManager> dataManagerProvider,
                                  javax.inject.Provider<SessionUserPrefs> loginManagerProvider,
                                  javax.inject.Provider<AccessControl> moduleCheckerProvider,
                                  javax.inject.Provider<VisitStarter> navigatorProvider,
                                  javax.inject.Provider<DepartmentDataLoader> personUseCaseProvider,
                                  javax.inject.Provider<FeatureManager> featureTogglesProvider) {
        this.settingsProvider = settingsProvider;
        this.lockManagerProvider = lockManagerProvider;
        this.dataManagerProvider = dataManagerProvider;
        this.loginManagerProvider = loginManagerProvider;
        this.moduleCheckerProvider = moduleCheckerProvider;
        this.navigatorProvider = navigatorProvider;
        this.personUseCaseProvider = personUseCaseProvider;
        this.featureTogglesProvider = featureTogglesProvider;
    }

    /**
     * Resolves the providers in the constructor's parameter order and returns a fresh presenter
     * each time; the raw Factory type means the result comes back as Object and callers cast it.
     */
    @Override
    public final Object get() {
        return new PersonPresenter(settingsProvider.get(), lockManagerProvider.get(),
                dataManagerProvider.get(), loginManagerProvider.get(),
                moduleCheckerProvider.get(), navigatorProvider.get(), personUseCaseProvider.get(),
                featureTogglesProvider.get());
    }
}
