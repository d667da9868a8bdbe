/*
 * Exposes RestModule.provideServerHandler to the component. get calls it on each request and
 * null-checks the result, while the static proxy calls it directly. Because the module keeps one
 * ServerHandler, both return the same instance.
 */
package se.dravavia.tesapp.tesrest;

import dagger.internal.Factory;
import se.dravavia.tesapp.tesrest.Preconditions;

public final class RestModule_ProvideServerHandlerFactory implements Factory<ServerHandler> {
  private final RestModule module;

  public RestModule_ProvideServerHandlerFactory(RestModule module) {
    this.module = module;
  }

  @Override
  public ServerHandler get() {
    return Preconditions.checkNotNull(
        module.provideServerHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ServerHandler> create(RestModule module) {
    return new RestModule_ProvideServerHandlerFactory(module);
  }

  /** Proxies {@link RestModule#provideServerHandler()}. */
  public static ServerHandler proxyProvideServerHandler(RestModule instance) {
    return instance.provideServerHandler();
  }
}
