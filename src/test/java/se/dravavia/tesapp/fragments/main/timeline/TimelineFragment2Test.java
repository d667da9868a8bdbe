package se.dravavia.tesapp.fragments.main.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static se.dravavia.tesapp.testing.CareSession.find;
import static se.dravavia.tesapp.testing.CareSession.tap;
import static se.dravavia.tesapp.testing.TestApp.await;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.testing.CareSession;
import se.dravavia.tesapp.testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class TimelineFragment2Test {

  @Rule public final TestApp.Server server = new TestApp.Server(CareSession.DATA);

  @Test
  public void ownTimelineShowsTheDaysVisits() throws Exception {
    CareSession.login();
    RecyclerView list = CareSession.ownTimeline(Robolectric.buildActivity(MainActivity.class).setup().get());
    assertEquals("[Schedule starts Today 07:00, Started 07:05 Olof Nilsson, Start 08:00 Karin Svensson, "
        + "Start 12:00 Olof Nilsson, Start 14:00 Staff meeting, Schedule ends Today 16:00, Start 18:00 Sven Ek]",
        rows(list).toString());
  }

  @Test
  public void doneVisitApprovedWithThePassword() throws Exception {
    CareSession.login();
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    RecyclerView list = CareSession.ownTimeline(main);
    View root = main.getWindow().getDecorView();
    tap(find(root, R.id.approveButton, View.class));
    CareSession.row(list, 1).findViewById(R.id.approve_checkbox).performClick(); // the visit done this morning
    tap(find(root, R.id.approveButton, View.class));
    Dialog sign = ShadowDialog.getLatestDialog();
    ((EditText) sign.findViewById(R.id.note_message)).setText("wrong");
    tap(sign.findViewById(R.id.primary));
    assertFalse(CareSession.posted(server.get()).contains("visits/approve"));
    ((EditText) sign.findViewById(R.id.note_message)).setText("anna123");
    tap(sign.findViewById(R.id.primary));
    String posted = CareSession.awaitPost(server.get(), "visits/approve");
    assertTrue(posted, posted.matches("(?s).*visits/approve.*\\[\"V4\"\\].*"));
    await("nothing left to approve", () -> !find(root, R.id.approveButton, View.class).isShown());
  }

  private static List<String> rows(RecyclerView list) {
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      TextView title = CareSession.row(list, i).findViewById(R.id.title);
      TextView start = CareSession.row(list, i).findViewById(R.id.start_text);
      rows.add(start.getText() + (title == null ? "" : " " + title.getText()));
    }
    return rows;
  }
}
