package se.dravavia.tesapp.managers.wakelock;

import android.content.Context;
import android.os.PowerManager;

import a.a.b_2;
import javax.inject.Provider;

public final class WakeLockManagerFactory implements b_2 {
    private final Provider<Context> contextProvider;
    private final Provider<PowerManager> powerManagerProvider;

    public WakeLockManagerFactory(Provider<Context> contextProvider, Provider<PowerManager> powerManagerProvider) {
        this.contextProvider = contextProvider;
        this.powerManagerProvider = powerManagerProvider;
    }

    @Override
    public final Object get() {
        // Each get() builds a new manager, so every caller gets its own locks and release handler.
        return new WakeLockManager(contextProvider.get(), powerManagerProvider.get());
    }
}
