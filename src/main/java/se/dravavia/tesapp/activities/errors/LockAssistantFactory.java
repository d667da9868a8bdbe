package se.dravavia.tesapp.activities.errors;

import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.managers.lock.LockManager;

/**
 * Builds a new LockAssistant on every get(), taking the activity and lock manager from their
 * providers at that moment.
 */
public final class LockAssistantFactory implements a.a.b_2 {
    private final javax.a.a_2<BaseActivity> activityProvider;
    private final javax.a.a_2<LockManager> lockManagerProvider;

    public LockAssistantFactory(javax.a.a_2<BaseActivity> activityProvider,
                                javax.a.a_2<LockManager> lockManagerProvider) {
        this.activityProvider = activityProvider;
        this.lockManagerProvider = lockManagerProvider;
    }

    @Override
    public final Object get() {
        return new LockAssistant(activityProvider.get(), lockManagerProvider.get());
    }
}
