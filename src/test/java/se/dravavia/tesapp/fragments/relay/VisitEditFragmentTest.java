package se.dravavia.tesapp.fragments.relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.dravavia.tesapp.testing.CareSession.tap;
import static se.dravavia.tesapp.testing.TestApp.await;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.activities.VisitActivity;
import se.dravavia.tesapp.testing.CareSession;
import se.dravavia.tesapp.testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class VisitEditFragmentTest {

  @Rule public final TestApp.Server server = new TestApp.Server(CareSession.DATA);
  private VisitActivity activity;

  @Test
  public void finishedVisitRenamedAndSaved() throws Exception {
    renameTheMorningsVisit("Extra breakfast");
    tap(activity.findViewById(R.id.save_visit));
    String posted = CareSession.awaitPost(server.get(), "visits/V4/edit");
    assertTrue(posted, posted.matches("(?s).*visits/V4/edit.*\"name\":\"Extra breakfast\".*"));
    await("the edit ended", () -> activity.findViewById(R.id.save_visit) == null);
  }

  @Test
  public void editLeftWithoutSavingIsUndone() throws Exception {
    renameTheMorningsVisit("Extra breakfast");
    activity.onBackPressed();
    await("the edit ended", () -> activity.findViewById(R.id.save_visit) == null);
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
    VisitActivity again = Robolectric.buildActivity(VisitActivity.class, activity.getIntent()).setup().get();
    assertEquals("Morning visit", ((TextView) again.findViewById(R.id.visit_name)).getText().toString());
    assertFalse(CareSession.posted(server.get()).contains("visits/V4/edit"));
  }

  @Test
  public void editApprovedWithThePasswordIsSentBeforeTheApproval() throws Exception {
    renameTheMorningsVisit("Extra breakfast");
    tap(activity.findViewById(R.id.approve_visit));
    Dialog sign = ShadowDialog.getLatestDialog();
    ((EditText) sign.findViewById(R.id.note_message)).setText("anna123");
    tap(sign.findViewById(R.id.primary));
    String posted = CareSession.awaitPost(server.get(), "visits/approve");
    assertTrue(posted, posted.matches("(?s).*visits/V4/edit.*visits/approve.*V4.*"));
  }

  /** From the own timeline opens this morning's finished visit, starts editing it and renames it. */
  private void renameTheMorningsVisit(String name) throws Exception {
    CareSession.login();
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    CareSession.row(CareSession.ownTimeline(main), 1).performClick();
    activity = Robolectric.buildActivity(VisitActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    tap(activity.findViewById(R.id.edit_visit_button));
    await("the visit editor", () -> activity.findViewById(R.id.save_visit) != null);
    tap(activity.findViewById(R.id.visit_name));
    Dialog names = ShadowDialog.getLatestDialog();
    ((EditText) names.findViewById(R.id.edit_visit_name)).setText(name);
    tap(names.findViewById(R.id.primary));
    assertEquals(name, ((TextView) activity.findViewById(R.id.visit_name)).getText().toString());
  }
}
