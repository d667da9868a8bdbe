/*
 * Dagger-style factory that builds a fresh BatteryScanScheduler on every get() call. It pulls the
 * Context and FeatureManager from their providers at that moment, not at construction, and caches
 * nothing between calls.
 */
package se.dravavia.tesapp.managers.beacon;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;
import se.dravavia.tesapp.domain.FeatureManager;

public final class BatteryScanSchedulerFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<FeatureManager> featuresProvider;

    public BatteryScanSchedulerFactory(Provider<Context> contextProvider, Provider<FeatureManager> featuresProvider) {
        this.contextProvider = contextProvider;
        this.featuresProvider = featuresProvider;
    }

    @Override
    public final Object get() {
        return new BatteryScanScheduler(contextProvider.get(), featuresProvider.get());
    }
}
