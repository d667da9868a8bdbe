/*
 * Builds a component that hands out one shared ServerHandler. The builder must be given a
 * RestModule. The component wraps that module's provider in DoubleCheck, so the first
 * getServerHandler call fetches the instance and every later call returns the cached one.
 */
package se.dravavia.tesapp.tesrest;

import dagger.internal.DoubleCheck;
import se.dravavia.tesapp.tesrest.Preconditions;

import javax.inject.Provider;

public final class DaggerRestComponent implements RestComponent {
  private Provider<ServerHandler> provideServerHandlerProvider;

  private DaggerRestComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // DoubleCheck memoizes the first value the factory returns, so the module's provider method
    // runs at most once per component.
    this.provideServerHandlerProvider =
        DoubleCheck.provider(RestModule_ProvideServerHandlerFactory.create(builder.restModule));
  }

  @Override
  public ServerHandler getServerHandler() {
    return provideServerHandlerProvider.get();
  }

  public static final class Builder {
    private RestModule restModule;

    private Builder() {}

    public RestComponent build() {
      // The check is needed because initialize reads builder.restModule and would otherwise build
      // a provider around null.
      if (restModule == null) {
        throw new IllegalStateException(RestModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerRestComponent(this);
    }

    /**
     * This setter only null-checks its argument; it keeps nothing, and the component does not use
     * it.
     */
    @Deprecated
    public Builder environmentModule(EnvironmentModule environmentModule) {
      Preconditions.checkNotNull(environmentModule);
      return this;
    }

    public Builder restModule(RestModule restModule) {
      this.restModule = Preconditions.checkNotNull(restModule);
      return this;
    }
  }
}
