package se.dravavia.tesapp.domain;

import javax.a.a_2;

import a.a.b_2;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;

/**
 * Each get() call builds a new PunchClockManager.
 */
public final class PunchClockManagerProvider implements b_2 {

    private final a_2<DataManager> dataManagerProvider;

    private final a_2<FeatureManager> featureManagerProvider;

    private final a_2<RemoteActionSender> actionDispatcherProvider;

    public PunchClockManagerProvider(a_2<DataManager> dataManagerProvider,
                                     a_2<FeatureManager> featureManagerProvider,
                                     a_2<RemoteActionSender> actionDispatcherProvider)
    {
        this.dataManagerProvider = dataManagerProvider;

        this.featureManagerProvider = featureManagerProvider;

        this.actionDispatcherProvider = actionDispatcherProvider;
    }

    @Override
    public final Object get() {
        // The order data manager, features, action sender must match the PunchClockManager
        // constructor.
        return new PunchClockManager(dataManagerProvider.get(),
                featureManagerProvider.get(),
                actionDispatcherProvider.get());
    }
}
