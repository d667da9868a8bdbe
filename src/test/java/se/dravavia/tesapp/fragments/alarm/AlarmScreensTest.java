package se.dravavia.tesapp.fragments.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static se.dravavia.tesapp.testing.Screens.shown;
import static se.dravavia.tesapp.testing.Screens.tap;
import static se.dravavia.tesapp.testing.TestApp.await;
import static se.dravavia.tesapp.testing.TestApp.idle;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.actions.DataSaver;
import se.dravavia.tesapp.activities.AlarmActivity;
import se.dravavia.tesapp.activities.MainTabletActivity;
import se.dravavia.tesapp.component.ApplicationComponent;
import se.dravavia.tesapp.fragments.alarmhistory.AlarmHistoryFragment;
import se.dravavia.tesapp.fragments.alarmlist.AlarmListFragment;
import se.dravavia.tesapp.tesrest.model.actiondata.services.ServicesReceivedData;
import se.dravavia.tesapp.testing.Screens;
import se.dravavia.tesapp.testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {

  @Rule public final TestApp.Server server = new TestApp.Server(Screens.DATA);
  private AlarmActivity activity;

  /** An alarm from Karin (C1, code 1001) that asks for every step, or for none. */
  private static JsonObject alarm(String id, String type, boolean allSteps) {
    return JsonParser.parseString("{\"department\": \"D1\", \"personId\": \"C1\", \"alarmId\": \"" + id + "\","
        + " \"alarmCode\": \"1001\", \"alarmType\": \"Personal\", \"alarmTypeDescription\": \"" + type + "\","
        + " \"alarmText\": \"Button pressed\", \"priority\": 1, \"revokeTimeout\": 60, \"currentStep\": 0,"
        + " \"color\": \"#FF0000\", \"voiceAlarm\": false, \"ipacs\": false, \"requiresReason\": " + allSteps + ","
        + " \"requiresPresence\": " + allSteps + ", \"requiresAction\": " + allSteps + "}").getAsJsonObject();
  }

  /** Logs anna in, opens the alarm screen the login leads to and lets the alarms arrive there. */
  private AlarmListFragment alarmsArrive(JsonObject... alarms) throws Exception {
    Intent main = Screens.logIn("anna", "anna123");
    storeServicesAsThePlanningScreensDo();
    activity = Robolectric.buildActivity(AlarmActivity.class, main).setup().get();
    for (JsonObject alarm : alarms) {
      server.get().addAlarm(alarm);
    }
    TestApp.deliverPushes(server.get());
    AlarmListFragment list = (AlarmListFragment) shown(activity);
    RecyclerView tiles = activity.findViewById(R.id.list);
    await("the alarms in the list", () -> tiles.getChildCount() == alarms.length);
    return list;
  }

  /** The tile of the alarm with this type in the alarm list (its card, or its undo panel once swiped). */
  private View tile(String type) {
    RecyclerView tiles = activity.findViewById(R.id.list);
    for (int i = 0; i < tiles.getChildCount(); i++) {
      View tile = tiles.getChildAt(i);
      int shown = tile.findViewById(R.id.undo).getVisibility() == View.VISIBLE ? R.id.alarmType : R.id.alarm_type;
      if (type.equals(((TextView) tile.findViewById(shown)).getText().toString())) {
        return tile;
      }
    }
    throw new AssertionError("no tile " + type);
  }

  /** A finger drawn from the tile's right edge to its left edge. */
  private void swipeLeft(View tile) {
    RecyclerView tiles = activity.findViewById(R.id.list);
    float y = tile.getTop() + tile.getHeight() / 2f;
    float x = tile.getRight() - 2;
    long t = SystemClock.uptimeMillis();
    tiles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 10; i++) {
      tiles.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * (x - 2) / 10, y, 0));
    }
    tiles.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 2, y, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tile slides away
  }

  /**
   * The action step offers the department's services, which the planning screens fetch and store
   * (ServerDataLoader.buildPlanningRequests -> DataSaver.saveServices). The alarm screen's session
   * does not open those screens, so the services are stored here the same way.
   */
  private static void storeServicesAsThePlanningScreensDo() {
    ApplicationComponent app = TESApp.getComponent();
    new DataSaver(app.getRealmFactory(), app.getNetworkManager()).saveServices(new Gson().fromJson(
        "{\"services\": [{\"id\": \"S1\", \"name\": \"Shower\", \"type\": \"Care\","
            + " \"subType\": \"Hygiene\", \"defaultTime\": \"20\"}]}", ServicesReceivedData.class));
  }

  /** Waits for the alarm screen's step button to read the step, then taps it. */
  private static void step(AlarmActivity activity, int step) throws Exception {
    String label = activity.getString(step);
    await("the step " + label, () -> label.equals(Screens.text(activity, R.id.positive)));
    Screens.tap(activity, R.id.positive);
  }

  @Test
  public void alarmFromTheListIsHandledToTheEnd() throws Exception {
    AlarmListFragment list = alarmsArrive(alarm("A7", "Personal alarm", true));
    tile("Personal alarm").findViewById(R.id.card_include).performClick();
    await("the alarm screen", () -> shown(activity) instanceof AlarmFragment);

    step(activity, R.string.alarm_presence);
    assertEquals(activity.getString(R.string.presence_started), Screens.toast());
    step(activity, R.string.reason);
    ListView reasons = Screens.dialogWith(R.id.list).findViewById(R.id.list);
    assertEquals(2, reasons.getCount());
    reasons.performItemClick(null, 0, 0);
    tap(Screens.dialogWith(R.id.primary), R.id.primary);
    step(activity, R.string.action);
    ExpandableListView services = Screens.dialogWith(R.id.list_exp).findViewById(R.id.list_exp);
    services.expandGroup(0);
    idle();
    services.performItemClick(services.getChildAt(1), 1, 0);
    tap(Screens.dialogWith(R.id.primary), R.id.primary);
    step(activity, R.string.acknowledge);
    await("back on the list", () -> shown(activity) == list);
    assertEquals(activity.getString(R.string.alarm_finished), Screens.toast());
    assertEquals(0, list.adapter.getItemCount());
    JsonObject done = Screens.sent(server.get(), "alarms/A7/done");
    assertEquals("R1", done.get("reasonId").getAsString());
    assertEquals("S1", done.getAsJsonArray("actions").get(0).getAsJsonObject().get("serviceTypeID").getAsString());
  }

  @Test
  public void theTabletAcceptsAnAlarmFromItsOwnPoll() throws Exception {
    Screens.logIn("anna", "anna123");
    activity = Robolectric.buildActivity(MainTabletActivity.class).setup().get();
    server.get().addAlarm(alarm("A11", "Personal alarm", false)); // no push: the tablet's poll (every 5 s) fetches it
    RecyclerView tiles = activity.findViewById(R.id.tablet_right_container).findViewById(R.id.list);
    await("the polled alarm in the tablet's list", () -> tiles.getChildCount() == 1);
    tiles.getChildAt(0).findViewById(R.id.card_include).performClick();
    await("the alarm screen", () -> shown(activity) instanceof AlarmFragment);
    await("the accept at the server", () -> Screens.sent(server.get(), "alarms/A11/accepted") != null);
  }

  @Test
  public void historyShowsTheAcknowledgedAndTheRejectedAlarm() throws Exception {
    AlarmListFragment list = alarmsArrive(alarm("A8", "Fall alarm", false), alarm("A9", "Personal alarm", false));
    swipeLeft(tile("Fall alarm"));
    tap(tile("Fall alarm"), R.id.reject);
    tile("Personal alarm").findViewById(R.id.card_include).performClick();
    await("the alarm screen", () -> shown(activity) instanceof AlarmFragment);
    step(activity, R.string.acknowledge);
    await("back on the list", () -> shown(activity) == list);

    ((ListView) activity.findViewById(R.id.left_drawer_list)).performItemClick(null, 1, 0); // the drawer's first item
    idle();
    assertEquals(AlarmHistoryFragment.class, shown(activity).getClass());
    ListView handled = activity.findViewById(R.id.list);
    ListView rejected = activity.findViewById(R.id.busy_list);
    assertEquals(1, handled.getChildCount());
    assertEquals("Personal alarm", Screens.text(handled.getChildAt(0), R.id.alarm_type));
    assertEquals("Karin Svensson (1001)", Screens.text(handled.getChildAt(0), R.id.name));
    assertEquals(1, rejected.getChildCount());
    assertEquals("Fall alarm", Screens.text(rejected.getChildAt(0), R.id.alarm_type));
    handled.performItemClick(null, 0, 0);
    idle();
    assertEquals("1001", Screens.text(Screens.dialogWith(R.id.code), R.id.code));
  }

  @Test
  public void anAlarmAColleagueTookFirstIsNotGivenToTheUser() throws Exception {
    AlarmListFragment list = alarmsArrive(alarm("A10", "Personal alarm", false));
    TestApp.post(server.get(), "standin/alarm/A10/revoke", "{\"takenBy\": \"Bo Lind\"}");
    tile("Personal alarm").findViewById(R.id.card_include).performClick();

    String taken = activity.getString(R.string.assigned_to_someone_else, "Bo Lind");
    await("who took it", () -> taken.equals(Screens.toast()));
    assertSame(list, shown(activity));
  }
}
