/*
 * Exposes the VisitAlarmScheduler that AppModule creates in its constructor. Every get call
 * returns that one scheduler instead of building a new one, and a null field raises a
 * NullPointerException.
 */
package se.dravavia.tesapp.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import se.dravavia.tesapp.managers.login.VisitAlarmScheduler;

public final class LoginControllerProvider implements Factory<VisitAlarmScheduler> {
  private final AppModule module;

  public LoginControllerProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public VisitAlarmScheduler get() {
    return Preconditions.checkNotNull(
        module.loginController, "Cannot return null from a non-@Nullable @Provides method");
  }
}
