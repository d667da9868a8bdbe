/*
 * Returns the activity stored in an ActivityModule, so every request made through that module gets
 * the same BaseActivity. A null activity field fails with a NullPointerException.
 */
package se.dravavia.tesapp.di.activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import se.dravavia.tesapp.activities.base.BaseActivity;

public final class BaseActivityProvider implements Factory<BaseActivity> {
  private final ActivityModule module;

  public BaseActivityProvider(ActivityModule module) {
    this.module = module;
  }

  @Override
  public BaseActivity get() {
    return Preconditions.checkNotNull(
        module.activity, "Cannot return null from a non-@Nullable @Provides method");
  }
}
