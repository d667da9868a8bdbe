/*
 * Supplies the system PowerManager. Every get call takes a fresh Context from the provider and
 * resolves the service through AppModule.providePowerManager, and a null lookup result makes
 * checkNotNull throw a NullPointerException.
 */
package se.dravavia.tesapp.component;

import android.content.Context;
import android.os.PowerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PowerManagerProvider implements Factory<PowerManager> {
  private final Provider<Context> contextProvider;

  public PowerManagerProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PowerManager get() {
    return Preconditions.checkNotNull(
        AppModule.providePowerManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
