package se.dravavia.tesapp.fragments.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static se.dravavia.tesapp.testing.Screens.await;
import static se.dravavia.tesapp.testing.Screens.idle;
import static se.dravavia.tesapp.testing.Screens.shown;
import static se.dravavia.tesapp.testing.Screens.tap;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.actions.DataSaver;
import se.dravavia.tesapp.activities.AlarmActivity;
import se.dravavia.tesapp.component.ApplicationComponent;
import se.dravavia.tesapp.fragments.alarmlist.AlarmListFragment;
import se.dravavia.tesapp.tesrest.model.actiondata.services.ServicesReceivedData;
import se.dravavia.tesapp.testing.Screens;
import se.dravavia.tesapp.testing.TestApp;
import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {

  private StandinServer server;

  @After
  public void stopServer() {
    server.stop();
  }

  private static JsonObject alarm(String id) {
    return JsonParser.parseString("{\"department\": \"D1\", \"personId\": \"C1\", \"alarmId\": \"" + id + "\","
        + " \"alarmCode\": \"1001\", \"alarmType\": \"Personal\", \"alarmTypeDescription\": \"Personal alarm\","
        + " \"alarmText\": \"Button pressed\", \"priority\": 1, \"revokeTimeout\": 60, \"currentStep\": 0,"
        + " \"color\": \"#FF0000\", \"voiceAlarm\": false, \"ipacs\": false, \"requiresReason\": true,"
        + " \"requiresPresence\": true, \"requiresAction\": true}").getAsJsonObject();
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
  private static void step(AlarmActivity activity, int step) {
    String label = activity.getString(step);
    await("the step " + label, () -> label.equals(Screens.text(activity, R.id.positive)));
    Screens.tap(activity, R.id.positive);
  }

  @Test
  public void alarmFromTheListIsHandledToTheEnd() throws Exception {
    server = TestApp.server(Screens.DATA);
    Screens.device();
    Intent main = Screens.logIn("anna", "anna123");
    storeServicesAsThePlanningScreensDo();
    AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, main).setup().get();
    assertTrue(shown(activity) instanceof AlarmListFragment);

    server.addAlarm(alarm("A7"));
    Screens.deliverPushes(server);
    AlarmListFragment list = (AlarmListFragment) shown(activity);
    await("the alarm in the list", () -> list.adapter.getItemCount() == 1);
    RecyclerView alarms = activity.findViewById(R.id.list);
    await("the alarm's tile", () -> alarms.getChildCount() == 1);
    alarms.getChildAt(0).findViewById(R.id.card_include).performClick();
    await("the alarm screen", () -> shown(activity) instanceof AlarmFragment);

    step(activity, R.string.alarm_presence);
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
    await("back on the list", () -> shown(activity) instanceof AlarmListFragment);
    assertEquals(0, list.adapter.getItemCount());
    JsonObject done = Screens.sent(server, "alarms/A7/done");
    assertEquals("R1", done.get("reasonId").getAsString());
    assertEquals("S1", done.getAsJsonArray("actions").get(0).getAsJsonObject().get("serviceTypeID").getAsString());
  }
}
