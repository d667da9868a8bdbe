package se.dravavia.tesapp.fragments.colleagues;

import static org.junit.Assert.assertEquals;
import static se.dravavia.tesapp.testing.TestApp.await;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.testing.CareSession;
import se.dravavia.tesapp.testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ColleaguesFragmentTest {

  @Rule public final TestApp.Server server = new TestApp.Server(CareSession.DATA);
  private MainActivity activity;
  private RecyclerView list;

  @Test
  public void colleaguesListedWithTheirUnseenChatCount() throws Exception {
    openColleagues();
    View bo = CareSession.row(list, list.getAdapter().getItemCount() - 1);
    assertEquals("Bo Lind", ((TextView) bo.findViewById(R.id.title)).getText().toString());
    assertEquals("2", ((TextView) bo.findViewById(R.id.patch_count)).getText().toString());
  }

  /** Opens the colleague list as the app's chat notification does, and waits for Bo Lind's unseen messages. */
  private void openColleagues() throws Exception {
    CareSession.login();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .putExtra("NOTIFICATION_TO_COLLEAGUE", true);
    activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    await("the colleague list", () -> activity.findViewById(R.id.list_colleagues) != null);
    list = activity.findViewById(R.id.list_colleagues);
    await("Bo Lind's unseen messages", () -> list.getAdapter().getItemCount() > 0
        && CareSession.row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.patch_count).getVisibility() == View.VISIBLE);
  }
}
