/*
 * Builds a managers.navigation.Navigator by wrapping the module's activity and an
 * activities.errors.Navigator in a new NavigatorImpl on each get call. These are two distinct
 * types that share a simple name, which is why the return type is written fully qualified.
 */
package se.dravavia.tesapp.di.activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import se.dravavia.tesapp.activities.errors.Navigator;
import se.dravavia.tesapp.managers.navigation.NavigatorImpl;

public final class ManagerServiceProvider implements Factory<se.dravavia.tesapp.managers.navigation.Navigator> {
  private final ActivityModule module;
  private final Provider<Navigator> activityContextProvider;

  public ManagerServiceProvider(ActivityModule module, Provider<Navigator> activityContextProvider) {
    this.module = module;
    this.activityContextProvider = activityContextProvider;
  }

  @Override
  public se.dravavia.tesapp.managers.navigation.Navigator get() {
    ActivityModule module = this.module;
    // This Navigator is the imported activities.errors type, and it is taken fresh from its
    // provider before the wrapper is constructed.
    Navigator navigator = activityContextProvider.get();
    return Preconditions.checkNotNull(
        new NavigatorImpl(module.activity, navigator), "Cannot return null from a non-@Nullable @Provides method");
  }
}
