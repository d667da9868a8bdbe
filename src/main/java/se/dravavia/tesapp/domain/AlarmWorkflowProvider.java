package se.dravavia.tesapp.domain;

import javax.a.a_2;

import a.a.b_2;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;

/**
 * Each get() call builds a new AlarmWorkflow from the four providers.
 */
public final class AlarmWorkflowProvider implements b_2 {
    private final a_2<DataManager> dataManagerProvider;

    private final a_2<AccessControl> accessControlProvider;

    private final a_2<RemoteActionSender> actionDispatcherProvider;

    private final a_2<FeatureManager> featureManagerProvider;

    public AlarmWorkflowProvider(a_2<DataManager> dataManagerProvider,
                                 a_2<AccessControl> accessControlProvider,
                                 a_2<RemoteActionSender> actionDispatcherProvider,
                                 a_2<FeatureManager> featureManagerProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.accessControlProvider = accessControlProvider;
        this.actionDispatcherProvider = actionDispatcherProvider;
        this.featureManagerProvider = featureManagerProvider;
    }

    @Override
    public final Object get() {
        // The order data manager, access control, action sender, feature manager must match the
        // AlarmWorkflow constructor.
        return new AlarmWorkflow(dataManagerProvider.get(),
                accessControlProvider.get(),
                actionDispatcherProvider.get(),
                featureManagerProvider.get());
    }
}
