/*
 * Supplies the system AlarmManager. Each get call takes a Context from the injected provider and
 * resolves the service through AppModule.provideAlarmManager.
 */
package se.dravavia.tesapp.component;

import android.app.AlarmManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AlarmManagerProvider implements Factory<AlarmManager> {
  private final Provider<Context> contextProvider;

  public AlarmManagerProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AlarmManager get() {
    // checkNotNull throws a NullPointerException with this message if the service lookup returns
    // null.
    return Preconditions.checkNotNull(
        AppModule.provideAlarmManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
