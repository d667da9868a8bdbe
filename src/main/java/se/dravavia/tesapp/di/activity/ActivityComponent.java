/*
 * Declares the per-activity component. It injects fields into BaseActivity and BeaconAlarmActivity
 * instances and exposes a VisitStarter and a FragmentComponent.
 */
package se.dravavia.tesapp.di.activity;

import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.activities.base.BeaconAlarmActivity;
import se.dravavia.tesapp.activities.errors.VisitStarter;

public interface ActivityComponent {
    void inject(BaseActivity baseActivity);
    void inject(BeaconAlarmActivity beaconAlarmActivity);

    VisitStarter getRouter();

    FragmentComponent getSessionComponent();
}
