/*
 * Dagger factory that builds a new AnalyticsTracker from the injected Context each time get is
 * called.
 */
package se.dravavia.tesapp;

import android.content.Context;

public final class AnalyticsFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<Context> contextProvider;

  public AnalyticsFactory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    return new AnalyticsTracker(contextProvider.get());
  }
}
