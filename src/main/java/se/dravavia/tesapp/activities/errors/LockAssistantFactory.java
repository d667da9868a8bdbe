/*
 * Dagger factory that builds a new LockAssistant on every get call, taking the activity and
 * LockManager from their providers at that moment. Because it implements the raw Factory type, get
 * returns Object.
 */
package se.dravavia.tesapp.activities.errors;

import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.managers.lock.LockManager;

public final class LockAssistantFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<BaseActivity> activityProvider;
    private final javax.inject.Provider<LockManager> lockManagerProvider;

    public LockAssistantFactory(javax.inject.Provider<BaseActivity> activityProvider,
                                javax.inject.Provider<LockManager> lockManagerProvider) {
        this.activityProvider = activityProvider;
        this.lockManagerProvider = lockManagerProvider;
    }

    @Override
    public final Object get() {
        return new LockAssistant(activityProvider.get(), lockManagerProvider.get());
    }
}
