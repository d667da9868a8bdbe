/*
 * Exposes the TESApp held by an AppModule. Every get call returns that same stored instance, and
 * it throws a NullPointerException if the module was built with null.
 */
package se.dravavia.tesapp.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import se.dravavia.tesapp.TESApp;

public final class AppProvider implements Factory<TESApp> {
  private final AppModule module;

  public AppProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public TESApp get() {
    return Preconditions.checkNotNull(
        module.app, "Cannot return null from a non-@Nullable @Provides method");
  }
}
