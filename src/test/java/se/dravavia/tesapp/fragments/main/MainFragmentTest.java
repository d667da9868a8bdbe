package se.dravavia.tesapp.fragments.main;

import static org.junit.Assert.assertEquals;
import static se.dravavia.tesapp.testing.CareSession.find;
import static se.dravavia.tesapp.testing.CareSession.tap;
import static se.dravavia.tesapp.testing.TestApp.await;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import se.dravavia.tesapp.views.widgets.SearchEditText;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

  @Rule public final TestApp.Server server = new TestApp.Server(CareSession.DATA);

  @Test
  public void listsPersonsAndFiltersThemBySearchAndLock() throws Exception {
    CareSession.login();
    View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
    ListView list = find(root, R.id.list, ListView.class);
    await("the person list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    assertEquals("[Grouped visit, Karin Svensson, Olof Nilsson, Sven Ek]", rows(list));

    find(root, R.id.search, SearchEditText.class).setText("olo");
    await("the search's rows", () -> list.getAdapter().getCount() == 2);
    assertEquals("[Grouped visit, Olof Nilsson]", rows(list));

    find(root, R.id.search, SearchEditText.class).setText("");
    tap(find(root, R.id.widget_filter_lock, View.class));
    ListView filters = ShadowDialog.getLatestDialog().findViewById(R.id.list);
    assertEquals(4, filters.getAdapter().getCount()); // all, without lock, battery warning, gate
    assertEquals("1", ((TextView) filters.getAdapter().getView(1, null, filters).findViewById(R.id.count)).getText());
    filters.performItemClick(null, 1, 1); // without lock
    await("the lock filter's rows", () -> !rows(list).contains("Karin"));
    assertEquals("[Grouped visit, Sven Ek]", rows(list));
  }

  private static String rows(ListView list) {
    StringBuilder out = new StringBuilder("[");
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      out.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.title)).getText());
    }
    return out.append("]").toString();
  }
}
