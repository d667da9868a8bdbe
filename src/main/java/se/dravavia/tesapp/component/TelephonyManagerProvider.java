/*
 * Supplies the system TelephonyManager by resolving it through AppModule.provideTelephonyManager
 * with the Context obtained from the provider on each get call. A null service result is turned
 * into a NullPointerException carrying the given message.
 */
package se.dravavia.tesapp.component;

import android.content.Context;
import android.telephony.TelephonyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class TelephonyManagerProvider implements Factory<TelephonyManager> {
  private final Provider<Context> contextProvider;

  public TelephonyManagerProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TelephonyManager get() {
    return Preconditions.checkNotNull(
        AppModule.provideTelephonyManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
