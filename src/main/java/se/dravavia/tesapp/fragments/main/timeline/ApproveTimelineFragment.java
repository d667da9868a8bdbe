/*
 * Builds a timeline fragment that is always in approve mode. The static factory puts an
 * "approve_mode" flag set to true into the argument bundle. The dependency hook passes the
 * instance to the given component for injection.
 */
package se.dravavia.tesapp.fragments.main.timeline;

import android.os.Bundle;

import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.ExtendedListPresenter;
import se.dravavia.tesapp.messages.ExtendedItemListView;

public final class ApproveTimelineFragment extends TimelineFragment3<ExtendedListPresenter, ExtendedItemListView> implements ExtendedItemListView {
  public static ApproveTimelineFragment newApproveInstance() {
    ApproveTimelineFragment approveTimelineFragment = new ApproveTimelineFragment();
    Bundle arguments = new Bundle();
    arguments.putBoolean("approve_mode", true);
    approveTimelineFragment.setArguments(arguments);
    return approveTimelineFragment;
  }

  @Override public void injectDependencies(FragmentComponent component) {
    component.inject(this);
  }
}
