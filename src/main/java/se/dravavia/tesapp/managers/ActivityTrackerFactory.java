/*
 * Dagger factory that builds a new ActivityTracker on every get; each tracker registers its own
 * lifecycle callbacks with the app it receives.
 */
package se.dravavia.tesapp.managers;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.TESApp;

public final class ActivityTrackerFactory implements Factory<ActivityTracker> {
    private final Provider<TESApp> appProvider;

    public ActivityTrackerFactory(Provider<TESApp> appProvider) {  
        this.appProvider = appProvider;
  }

  @Override
  public ActivityTracker get() {  
    return new ActivityTracker(appProvider.get());
  }
}
