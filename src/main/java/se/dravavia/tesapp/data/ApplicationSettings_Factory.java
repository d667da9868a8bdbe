/*
 * Dagger factory that builds a new ApplicationSettings on every get(), taking the Context from the
 * provider at that moment; create() only wraps the provider in a new factory.
 */
package se.dravavia.tesapp.data;

import dagger.internal.Factory;

import android.content.Context;

import javax.inject.Provider;

public final class ApplicationSettings_Factory implements Factory<ApplicationSettings> {
  private final Provider<Context> contextProvider;

  public ApplicationSettings_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ApplicationSettings get() {
    return new ApplicationSettings(contextProvider.get());
  }

  public static Factory<ApplicationSettings> create(Provider<Context> contextProvider) {
    return new ApplicationSettings_Factory(contextProvider);
  }
}
