/*
 * Builds a PunchClockManager when get() is called. It pulls the data manager, feature manager and
 * remote action sender from their providers, so the auto punch clock reads feature flags from the
 * FeatureManager instance returned here.
 */
package se.dravavia.tesapp.domain;

import javax.inject.Provider;

import dagger.internal.Factory;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;

public final class PunchClockManagerProvider implements Factory {

    private final Provider<DataManager> dataManagerProvider;

    private final Provider<FeatureManager> featureManagerProvider;

    private final Provider<RemoteActionSender> actionDispatcherProvider;

    public PunchClockManagerProvider(Provider<DataManager> dataManagerProvider,
                                     Provider<FeatureManager> featureManagerProvider,
                                     Provider<RemoteActionSender> actionDispatcherProvider)
    {
        this.dataManagerProvider = dataManagerProvider;

        this.featureManagerProvider = featureManagerProvider;

        this.actionDispatcherProvider = actionDispatcherProvider;
    }

    @Override
    public final Object get() {
        // Arguments are passed in the constructor's order: data manager, feature manager, then
        // action sender.
        return new PunchClockManager(dataManagerProvider.get(),
                featureManagerProvider.get(),
                actionDispatcherProvider.get());
    }
}
