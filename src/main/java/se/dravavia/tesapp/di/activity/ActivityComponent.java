package se.dravavia.tesapp.di.activity;

import se.dravavia.tesapp.di.fragment.FragmentComponent;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.activities.base.BeaconAlarmActivity;
import se.dravavia.tesapp.activities.errors.Navigator2;

/**
 * Activity-level graph. It injects the two activity base types and exposes a Navigator2 and a
 * FragmentComponent to the activities.
 */
public interface ActivityComponent {
    void inject(BaseActivity baseActivity);
    void inject(BeaconAlarmActivity beaconAlarmActivity);

    Navigator2 getRouter();

    FragmentComponent getSessionComponent();
}
