/*
 * Dagger factory that builds a new ForegroundActivityTracker on every get; each one registers its
 * own lifecycle callbacks with the app it is given.
 */
package se.dravavia.tesapp.managers;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.TESApp;

public final class ForegroundActivityTrackerFactory implements Factory<ForegroundActivityTracker> {
    private final Provider<TESApp> appProvider;

    public ForegroundActivityTrackerFactory(Provider<TESApp> appProvider) {  
        this.appProvider = appProvider;
  }

  @Override
  public ForegroundActivityTracker get() {  
    return new ForegroundActivityTracker(appProvider.get());
  }
}
