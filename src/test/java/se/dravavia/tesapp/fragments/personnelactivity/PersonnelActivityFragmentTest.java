package se.dravavia.tesapp.fragments.personnelactivity;

import static org.junit.Assert.assertEquals;
import static se.dravavia.tesapp.testing.CareSession.tap;
import static se.dravavia.tesapp.testing.TestApp.await;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.testing.CareSession;
import se.dravavia.tesapp.testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class PersonnelActivityFragmentTest {

  @Rule public final TestApp.Server server = new TestApp.Server(CareSession.DATA);

  @Test
  public void plannedActivityStartedAndStopped() throws Exception {
    CareSession.login();
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    CareSession.row(CareSession.ownTimeline(main), 4).performClick(); // the staff meeting at 14:00
    await("the activity screen", () -> main.findViewById(R.id.start_activity) != null);
    assertEquals("Staff meeting", ((TextView) main.findViewById(R.id.select_activity)).getText().toString());

    tap(main.findViewById(R.id.start_activity));
    CareSession.awaitPost(server.get(), "activities/ACT1/start");
    tap(main.findViewById(R.id.start_activity));
    CareSession.awaitPost(server.get(), "activities/ACT1/done");
    await("the activity screen closed", () -> main.findViewById(R.id.start_activity) == null);
    // back on the timeline, which reloads the schedule with the activity now done: all seven rows again
    CareSession.ownTimeline(main);
  }
}
