/*
 * A timeline fragment whose approve mode the caller chooses through the "approve_mode" argument.
 * The factory returns it as the TimelineFragment3 base type. The fragment injects itself through
 * the given component and returns true from shouldNotifyPresenter.
 */
package se.dravavia.tesapp.fragments.main.timeline;

import android.os.Bundle;

import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.ExtendedItemPresenter;
import se.dravavia.tesapp.messages.ExtendedScheduleView;

public final class TimelineFragment2 extends TimelineFragment3<ExtendedItemPresenter, ExtendedScheduleView> implements ExtendedScheduleView {
  public static TimelineFragment3 newInstance(boolean approveMode) {
    TimelineFragment3 timelineFragment = new TimelineFragment2();
    Bundle arguments = new Bundle();
    arguments.putBoolean("approve_mode", approveMode);
    timelineFragment.setArguments(arguments);
    return timelineFragment;
  }

  @Override public void injectDependencies(FragmentComponent component) {
    component.inject(this);
  }

  @Override public boolean shouldNotifyPresenter() {
    return true;
  }
}
