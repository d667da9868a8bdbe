/*
 * Supplies a LockConnection by passing the provider's current Context to
 * AppModule.provideAndroidHelper. That method constructs a new LockConnection, so every get call
 * yields a fresh instance rather than a shared one.
 */
package se.dravavia.tesapp.component;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import se.dravavia.android.ble.LockConnection;

public final class AndroidHelperProvider implements Factory<LockConnection> {
  private final Provider<Context> contextProvider;

  public AndroidHelperProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LockConnection get() {
    return Preconditions.checkNotNull(
        AppModule.provideAndroidHelper(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
