/*
 * Supplies the system NotificationManager. Each get call fetches a Context from the injected
 * provider and resolves the service through AppModule.provideNotificationManager, throwing a
 * NullPointerException with the given message if the lookup yields null.
 */
package se.dravavia.tesapp.component;

import android.app.NotificationManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NotificationManagerProvider implements Factory<NotificationManager> {
  private final Provider<Context> contextProvider;

  public NotificationManagerProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationManager get() {
    return Preconditions.checkNotNull(
        AppModule.provideNotificationManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
