package se.dravavia.tesapp.domain;

import javax.a.a_2;

import a.a.b_2;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;

/**
 * Each get() call builds a new VisitDomain from the four providers.
 */
public final class AlarmCoordinatorProvider implements b_2 {
    private final a_2<AccessControl> accessControlProvider;

    private final a_2<DataManager> dataManagerProvider;

    private final a_2<PunchClockManager> punchClockManagerProvider;

    private final a_2<RemoteActionSender> actionDispatcherProvider;

    public AlarmCoordinatorProvider(a_2<AccessControl> accessControlProvider,
                                    a_2<DataManager> dataManagerProvider,
                                    a_2<PunchClockManager> punchClockManagerProvider,
                                    a_2<RemoteActionSender> actionDispatcherProvider)
    {
        this.accessControlProvider = accessControlProvider;
        this.dataManagerProvider = dataManagerProvider;
        this.punchClockManagerProvider = punchClockManagerProvider;
        this.actionDispatcherProvider = actionDispatcherProvider;
    }

    @Override
    public final Object get() {
        // The arguments follow the VisitDomain constructor order: access control, data manager,
        // punch clock manager, action sender.
        return new VisitDomain(accessControlProvider.get(),
                dataManagerProvider.get(),
                punchClockManagerProvider.get(),
                actionDispatcherProvider.get());
    }
}
