/*
 * Dagger factory that builds a new RealmFactory on every get() call, using the Context its
 * provider supplies; create() wraps a provider in such a factory.
 */
package se.dravavia.tesapp.data.realm;

import dagger.internal.Factory;

import android.content.Context;

import javax.inject.Provider;

public final class RealmFactory_Factory implements Factory<RealmFactory> {
  private final Provider<Context> contextProvider;

  public RealmFactory_Factory(Provider<Context> contextProvider) {  
    this.contextProvider = contextProvider;
  }

  @Override
  public final RealmFactory get() {  
    return new RealmFactory(contextProvider.get());
  }

  public static Factory<RealmFactory> create(Provider<Context> contextProvider) {  
    return new RealmFactory_Factory(contextProvider);
  }
}
