package se.dravavia.tesapp.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.dravavia.tesapp.testing.TestApp.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.activities.VisitActivity;
import se.dravavia.tesapp.data.DataManager;
import standin.server.StandinServer;

/** A user logged in through the app's LoginManager against the server stand-in on DATA, with department D1 chosen and loaded. */
public final class CareSession {

  /** One department D1 with three persons (one without lock, one with a low battery lock), visits, an activity and a note on Karin. */
  public static final File DATA = new File("src/test/resources/care/care-data.json");

  private CareSession() {
  }

  /** Logs in as anna (server: TestApp.Server(DATA)) and chooses department D1; waits for its persons. */
  public static void login() {
    TestApp.login("anna", "anna123", "D1");
    DataManager store = TESApp.getComponent().getDataManager();
    await("D1's persons", () -> !store.getCurrentDepartment().getPersons().isEmpty());
  }

  /** On the main screen taps the person in list row row and picks their first planned visit; the visit screen that opens. */
  public static VisitActivity openPlannedVisit(int row) {
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ownTimeline(main); // the day's schedule is in
    find(main.getWindow().getDecorView(), R.id.view_pager, ViewPager.class).setCurrentItem(0);
    ListView persons = find(main.getWindow().getDecorView(), R.id.list, ListView.class);
    await("the person list", () -> persons.getAdapter() != null && persons.getAdapter().getCount() == 4);
    persons.performItemClick(null, row, row);
    ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
    Intent intent = shadowOf(main).getNextStartedActivity();
    return Robolectric.buildActivity(VisitActivity.class, intent).setup().get();
  }

  /** On the main screen opens the own timeline tab and waits for the day's seven rows. */
  public static RecyclerView ownTimeline(Activity main) {
    find(main.getWindow().getDecorView(), R.id.view_pager, ViewPager.class).setCurrentItem(1);
    RecyclerView list = find(main.getWindow().getDecorView(), R.id.list, RecyclerView.class);
    await("the day's seven rows", () -> list.getAdapter().getItemCount() == 7);
    return list;
  }

  /** Waits until the app has posted to this path; all it has posted so far. */
  public static String awaitPost(StandinServer server, String path) {
    await("a post to " + path, () -> posted(server).contains("\"path\":\"" + path + "\""));
    return posted(server);
  }

  /** What the app has posted to the server so far (the stand-in's /standin/posted list, as JSON text). */
  public static String posted(StandinServer server) {
    return TestApp.get(server, null, "standin/posted").toString();
  }

  /** Taps a view as a user can: only one that is on screen. */
  public static void tap(View view) {
    assertTrue("not on screen: " + view, view.isShown());
    view.performClick();
  }

  /** Row position of a recycler list, made and bound by the list's adapter as on screen. */
  public static View row(RecyclerView list, int position) {
    RecyclerView.Adapter adapter = list.getAdapter();
    RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
    adapter.bindViewHolder(holder, position);
    return holder.itemView;
  }

  /** The first view under root with this id and type (pages of a pager may reuse ids), or null. */
  public static <T extends View> T find(View root, int id, Class<T> type) {
    if (root.getId() == id && type.isInstance(root)) {
      return type.cast(root);
    }
    if (root instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) root;
      for (int i = 0; i < group.getChildCount(); i++) {
        T found = find(group.getChildAt(i), id, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
