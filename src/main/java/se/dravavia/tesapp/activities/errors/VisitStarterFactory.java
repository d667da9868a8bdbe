/*
 * Dagger factory that builds a new VisitStarter on every get() from four providers, with no
 * caching here. Each provider is resolved at call time and passed in VisitStarter's own
 * constructor order: activity, data manager, navigator, access control.
 */
package se.dravavia.tesapp.activities.errors;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.navigation.Navigator;

public final class VisitStarterFactory implements Factory {
    private final Provider<BaseActivity> activityProvider;
    private final Provider<AccessControl> featuresProvider;
    private final Provider<Navigator> visitActionsProvider;
    private final Provider<DataManager> dataManagerProvider;
    
    
    public VisitStarterFactory(Provider<BaseActivity> activityProvider, Provider<DataManager> dm80DataManagerProvider, Provider<Navigator> visitActionsProvider, Provider<AccessControl> featuresProvider) {
        this.activityProvider = activityProvider;
        this.dataManagerProvider = dm80DataManagerProvider;
        this.visitActionsProvider = visitActionsProvider;
        this.featuresProvider = featuresProvider;
    }

    @Override
    public final Object get() {
        // Returned as Object because the class implements the raw Factory type.
        return new VisitStarter(this.activityProvider.get(), this.dataManagerProvider.get(), this.visitActionsProvider.get(), this.featuresProvider.get());
    }
}
