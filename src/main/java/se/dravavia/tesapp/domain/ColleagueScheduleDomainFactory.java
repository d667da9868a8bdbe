/*
 * Dagger factory that builds a new ColleagueScheduleDomain on each get(), reading the loader from
 * its provider at that moment rather than when the factory is made.
 */
package se.dravavia.tesapp.domain;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.actions.ServerDataLoader;

public final class ColleagueScheduleDomainFactory implements Factory {
  private final Provider<ServerDataLoader> scheduleRepositoryProvider;

  public ColleagueScheduleDomainFactory(Provider<ServerDataLoader> scheduleRepositoryProvider) {
    this.scheduleRepositoryProvider = scheduleRepositoryProvider;
  }

  @Override
  public final Object get() {
    return new ColleagueScheduleDomain(scheduleRepositoryProvider.get());
  }
}
