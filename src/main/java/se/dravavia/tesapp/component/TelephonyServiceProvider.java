/*
 * Builds a new PhoneInfoProvider on every get call through AppModule.provideTelephonyService,
 * using a TelephonyManager and a Context taken from their own providers.
 */
package se.dravavia.tesapp.component;

import android.content.Context;
import android.telephony.TelephonyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import se.dravavia.tesapp.actions.PhoneInfoProvider;

public final class TelephonyServiceProvider implements Factory<PhoneInfoProvider> {
  private final Provider<TelephonyManager> telephonyManagerProvider;
  private final Provider<Context> contextProvider;

  public TelephonyServiceProvider(Provider<TelephonyManager> telephonyManagerProvider,
      Provider<Context> contextProvider) {
    this.telephonyManagerProvider = telephonyManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PhoneInfoProvider get() {
    // The TelephonyManager provider is queried first. provideTelephonyService then swaps the two
    // arguments into the Context-then-TelephonyManager order that the PhoneInfoProvider
    // constructor takes.
    return Preconditions.checkNotNull(
        AppModule.provideTelephonyService(telephonyManagerProvider.get(), contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
