/*
 * Builds a VisitPresenter for the dependency graph from nine providers. On each get call it asks
 * every provider for a value and passes the results to the presenter's constructor in parameter
 * order. DataManager and Navigator come first here, matching the constructor, which hands them to
 * its base class in the reverse order.
 */
package se.dravavia.tesapp.fragments.relay;

import javax.inject.Provider;

import dagger.internal.Factory;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.domain.NoteDomain;
import se.dravavia.tesapp.domain.VisitDomain;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.tesrest.ServerHandler;

public final class VisitPresenterFactory implements Factory<VisitPresenter>  {

    private final Provider<DataManager> dataManagerProvider;
    private final Provider<Navigator> navigatorProvider;
    private final Provider<VisitDomain> interactorProvider;
    /**
     * Supplies AccessControl, which the presenter checks before opening the action edit dialog.
     */
    private final Provider<AccessControl> moduleAccessProvider;
    /**
     * Supplies the NoteDomain that the presenter stores as actionRules.
     */
    private final Provider<NoteDomain> actionRulesProvider;
    /**
     * Supplies the ServerHandler that queues update and approval actions.
     */
    private final Provider<ServerHandler> serverHandlerProvider;
    /**
     * Supplies the SessionUserPrefs that the presenter uses for the department guid on queued
     * actions, for credential checks, and for the approving personnel id.
     */
    private final Provider<SessionUserPrefs> loginManagerProvider;
    /**
     * Supplies the feature toggles that decide whether the approve button shows and whether action
     * times can be edited.
     */
    private final Provider<FeatureManager> featureTogglesProvider;
    /**
     * Supplies ApplicationSettings, whose external-login flag the presenter passes to the
     * credential check during approval.
     */
    private final Provider<ApplicationSettings> settingsProvider;

    public VisitPresenterFactory(
            Provider<DataManager> dataManagerProvider,
            Provider<Navigator> navigatorProvider,
            Provider<VisitDomain> interactorProvider,
            Provider<AccessControl> moduleAccessProvider,
            Provider<NoteDomain> actionRulesProvider,
            Provider<ServerHandler> serverHandlerProvider,
            Provider<SessionUserPrefs> loginManagerProvider,
            Provider<FeatureManager> featureTogglesProvider,
            Provider<ApplicationSettings> settingsProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.navigatorProvider = navigatorProvider;
        this.interactorProvider = interactorProvider;
        this.moduleAccessProvider = moduleAccessProvider;
        this.actionRulesProvider = actionRulesProvider;
        this.serverHandlerProvider = serverHandlerProvider;
        this.loginManagerProvider = loginManagerProvider;
        this.featureTogglesProvider = featureTogglesProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public VisitPresenter get() {
        // The arguments must follow the constructor's parameter order. Because all nine types
        // differ, swapping two providers fails to compile rather than wiring the wrong dependency.
        return new VisitPresenter(
                dataManagerProvider.get(),
                navigatorProvider.get(),
                interactorProvider.get(),
                moduleAccessProvider.get(),
                actionRulesProvider.get(),
                serverHandlerProvider.get(),
                loginManagerProvider.get(),
                featureTogglesProvider.get(),
                settingsProvider.get());
    }
}
