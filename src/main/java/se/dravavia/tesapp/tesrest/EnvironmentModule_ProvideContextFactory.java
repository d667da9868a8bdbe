/*
 * Supplies the Context from an EnvironmentModule. get calls provideContext on every request and
 * null-checks the result. The static proxy calls the same method with no check.
 */
package se.dravavia.tesapp.tesrest;

import dagger.internal.Factory;
import se.dravavia.tesapp.tesrest.Preconditions;

import android.content.Context;

public final class EnvironmentModule_ProvideContextFactory implements Factory<Context> {
  private final EnvironmentModule module;

  public EnvironmentModule_ProvideContextFactory(EnvironmentModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // No caching happens here, so each get calls the module again.
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(EnvironmentModule module) {
    return new EnvironmentModule_ProvideContextFactory(module);
  }

  /** Proxies {@link EnvironmentModule#provideContext()}. */
  public static Context proxyProvideContext(EnvironmentModule instance) {
    return instance.provideContext();
  }
}
