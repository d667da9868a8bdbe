/*
 * Builds an AlarmWorkflow when get() is called. It resolves the data manager, access control,
 * remote action sender and feature manager from their providers, so the workflow's module checks
 * and feature checks run against whatever instances those providers supply.
 */
package se.dravavia.tesapp.domain;

import javax.inject.Provider;

import dagger.internal.Factory;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;

public final class AlarmWorkflowProvider implements Factory {
    private final Provider<DataManager> dataManagerProvider;

    /**
     * The alarm flow's action-state decision depends on the AccessControl from this provider.
     */
    private final Provider<AccessControl> accessControlProvider;

    private final Provider<RemoteActionSender> actionDispatcherProvider;

    private final Provider<FeatureManager> featureManagerProvider;

    public AlarmWorkflowProvider(Provider<DataManager> dataManagerProvider,
                                 Provider<AccessControl> accessControlProvider,
                                 Provider<RemoteActionSender> actionDispatcherProvider,
                                 Provider<FeatureManager> featureManagerProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.accessControlProvider = accessControlProvider;
        this.actionDispatcherProvider = actionDispatcherProvider;
        this.featureManagerProvider = featureManagerProvider;
    }

    @Override
    public final Object get() {
        // All four providers are resolved on every call, in the constructor's order, and a new
        // AlarmWorkflow wraps the results.
        return new AlarmWorkflow(dataManagerProvider.get(),
                accessControlProvider.get(),
                actionDispatcherProvider.get(),
                featureManagerProvider.get());
    }
}
