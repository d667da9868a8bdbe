package se.dravavia.tesapp.fragments.colleagues;

import static org.junit.Assert.assertEquals;
import static se.dravavia.tesapp.testing.CareSession.waitFor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.testing.CareSession;
import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ColleaguesFragmentTest {

  private StandinServer server;

  @After
  public void stop() {
    if (server != null) server.stop();
  }

  @Test
  public void colleaguesListedWithTheirUnseenChatCount() throws Exception {
    server = CareSession.login();
    // as the app's chat notification opens it
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .putExtra("NOTIFICATION_TO_COLLEAGUE", true);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    waitFor(() -> activity.findViewById(R.id.list_colleagues) != null);
    RecyclerView list = activity.findViewById(R.id.list_colleagues);
    waitFor(() -> list.getAdapter().getItemCount() > 0);
    View bo = CareSession.row(list, list.getAdapter().getItemCount() - 1);
    assertEquals("Bo Lind", ((TextView) bo.findViewById(R.id.title)).getText().toString());
    waitFor(() -> CareSession.row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.patch_count).getVisibility() == View.VISIBLE);
    bo = CareSession.row(list, list.getAdapter().getItemCount() - 1);
    assertEquals("2", ((TextView) bo.findViewById(R.id.patch_count)).getText().toString());
  }
}
