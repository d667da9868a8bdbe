/*
 * Dagger-style factory that builds a new WakeLockManager on every get() call from the current
 * Context and PowerManager providers. Each call yields a separate manager with its own handler,
 * toggles and lock state.
 */
package se.dravavia.tesapp.managers.wakelock;

import android.content.Context;
import android.os.PowerManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class WakeLockManagerFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<PowerManager> powerManagerProvider;

    public WakeLockManagerFactory(Provider<Context> contextProvider, Provider<PowerManager> powerManagerProvider) {
        this.contextProvider = contextProvider;
        this.powerManagerProvider = powerManagerProvider;
    }

    @Override
    public final Object get() {
        return new WakeLockManager(contextProvider.get(), powerManagerProvider.get());
    }
}
