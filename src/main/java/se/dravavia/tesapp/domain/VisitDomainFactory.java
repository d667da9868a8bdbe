/*
 * Builds a VisitDomain when get() is called. Access control, the data manager, the punch clock
 * manager and the remote action sender are resolved from their providers and passed in that order.
 * The VisitDomain gets its PunchClockManager from this factory's provider rather than constructing
 * one.
 */
package se.dravavia.tesapp.domain;

import javax.inject.Provider;

import dagger.internal.Factory;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;

public final class VisitDomainFactory implements Factory {
    private final Provider<AccessControl> accessControlProvider;

    private final Provider<DataManager> dataManagerProvider;

    /**
     * The PunchClockManager from this provider is the one handed to the new VisitDomain.
     */
    private final Provider<PunchClockManager> punchClockManagerProvider;

    private final Provider<RemoteActionSender> actionDispatcherProvider;

    public VisitDomainFactory(Provider<AccessControl> accessControlProvider,
                                    Provider<DataManager> dataManagerProvider,
                                    Provider<PunchClockManager> punchClockManagerProvider,
                                    Provider<RemoteActionSender> actionDispatcherProvider)
    {
        this.accessControlProvider = accessControlProvider;
        this.dataManagerProvider = dataManagerProvider;
        this.punchClockManagerProvider = punchClockManagerProvider;
        this.actionDispatcherProvider = actionDispatcherProvider;
    }

    @Override
    public final Object get() {
        // All four providers are resolved on each call, and their results go to the constructor in
        // the same order as the fields.
        return new VisitDomain(accessControlProvider.get(),
                dataManagerProvider.get(),
                punchClockManagerProvider.get(),
                actionDispatcherProvider.get());
    }
}
