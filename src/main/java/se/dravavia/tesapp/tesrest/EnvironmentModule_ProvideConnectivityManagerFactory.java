/*
 * Supplies the ConnectivityManager from an EnvironmentModule. get calls the module's provider
 * method on every request and checks the result for null. The static proxy calls the same method
 * with no check.
 */
package se.dravavia.tesapp.tesrest;

import dagger.internal.Factory;
import se.dravavia.tesapp.tesrest.Preconditions;

import android.net.ConnectivityManager;

public final class EnvironmentModule_ProvideConnectivityManagerFactory
    implements Factory<ConnectivityManager> {
  private final EnvironmentModule module;

  public EnvironmentModule_ProvideConnectivityManagerFactory(EnvironmentModule module) {
    this.module = module;
  }

  @Override
  public ConnectivityManager get() {
    // Nothing is cached here, so each get asks the module again. The result goes through
    // Preconditions.checkNotNull with the message below.
    return Preconditions.checkNotNull(
        module.provideConnectivityManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ConnectivityManager> create(EnvironmentModule module) {
    return new EnvironmentModule_ProvideConnectivityManagerFactory(module);
  }

  /** Proxies {@link EnvironmentModule#provideConnectivityManager()}. */
  public static ConnectivityManager proxyProvideConnectivityManager(EnvironmentModule instance) {
    return instance.provideConnectivityManager();
  }
}
