/*
 * Supplies the grouped_visit string resource by reading it from the module's activity each time
 * get is called. A null result raises a NullPointerException with the given message.
 */
package se.dravavia.tesapp.di.activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import se.dravavia.dm80app.R;

public final class GroupedVisitProvider implements Factory<String> {
  private final ActivityModule module;

  public GroupedVisitProvider(ActivityModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return Preconditions.checkNotNull(
        module.activity.getString(R.string.grouped_visit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
