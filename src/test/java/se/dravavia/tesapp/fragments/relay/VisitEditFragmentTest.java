package se.dravavia.tesapp.fragments.relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.dravavia.tesapp.testing.CareSession.find;
import static se.dravavia.tesapp.testing.CareSession.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.activities.VisitActivity;
import se.dravavia.tesapp.testing.CareSession;
import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VisitEditFragmentTest {

  private StandinServer server;

  @After
  public void stop() {
    if (server != null) server.stop();
  }

  @Test
  public void finishedVisitRenamedAndSaved() throws Exception {
    server = CareSession.loginTo(CareSession.DATA, "D1");
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    find(main.getWindow().getDecorView(), R.id.view_pager, ViewPager.class).setCurrentItem(1);
    RecyclerView timeline = find(main.getWindow().getDecorView(), R.id.list, RecyclerView.class);
    waitFor(() -> timeline.getAdapter().getItemCount() > 1);
    CareSession.row(timeline, 1).performClick(); // the visit done this morning
    Intent intent = shadowOf(main).getNextStartedActivity();

    VisitActivity activity = Robolectric.buildActivity(VisitActivity.class, intent).setup().get();
    activity.findViewById(R.id.edit_visit_button).performClick();
    waitFor(() -> activity.findViewById(R.id.save_visit) != null);
    activity.findViewById(R.id.visit_name).performClick();
    Dialog names = ShadowDialog.getLatestDialog();
    ((EditText) names.findViewById(R.id.edit_visit_name)).setText("Extra breakfast");
    names.findViewById(R.id.primary).performClick();
    assertEquals("Extra breakfast", ((TextView) activity.findViewById(R.id.visit_name)).getText().toString());

    activity.findViewById(R.id.save_visit).performClick();
    waitFor(() -> CareSession.posted(server).contains("visits/V4/edit"));
    String posted = CareSession.posted(server);
    assertTrue(posted, posted.matches("(?s).*visits/V4/edit.*\"name\":\"Extra breakfast\".*"));
    waitFor(() -> activity.findViewById(R.id.save_visit) == null);
  }
}
