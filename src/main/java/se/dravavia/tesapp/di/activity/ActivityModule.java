package se.dravavia.tesapp.di.activity;

import se.dravavia.tesapp.activities.base.BaseActivity;

/**
 * Activity-level bindings. It holds the activity that the activity-level providers read, so each
 * activity component is bound to the activity that created it.
 */
public class ActivityModule {
  final BaseActivity activity;

  public ActivityModule(BaseActivity activity) {
    this.activity = activity;
  }
}
