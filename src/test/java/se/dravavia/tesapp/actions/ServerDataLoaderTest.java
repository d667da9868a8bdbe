package se.dravavia.tesapp.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import se.dravavia.tesapp.testing.CareSession;
import se.dravavia.tesapp.testing.TestApp;
import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class ServerDataLoaderTest {

  @Rule public final TestApp.Server server = new TestApp.Server(TestApp.SAMPLE_DATA);

  @Test
  public void chosenDepartmentsDataLandsInTheStore() {
    TestApp.login("anna", "anna123", "D1");
    DataManager data = TESApp.getComponent().getDataManager();
    TestApp.await("D1's persons, locks and alarm reasons",
        () -> data.getPersonList().size() == 2 && data.getLocksForDepartment().size() == 3
        && data.getTesList("ALARM_REASON").size() == 2);
    assertEquals("Karin", data.getPersonList().get(0).getFirstName());
    assertEquals("C1", data.getLock("18E288000001").getPersons().get(0).getID());
    // the department's registration answer: its alarm beep durations
    TestApp.await("the beep durations", () -> TESApp.getComponent().getLoginState().getBeepVoiceAlarm() == 1);
    // the recommended firmware of its ACE and BT locks, for their upgrades
    TestApp.await("both firmware images", () -> server.get().requests().containsAll(List.of(
        "GET locks/firmware/H2_S1.1_NEC0.0.1_BC0.0.0", "GET locks/firmware/H1793_S1793_NEC0.9.6_BC2.1.0")));
  }

  @Test
  public void aServiceWithAnEmptyDefaultTimeIsStoredWithTimeZeroAndTheNextServiceToo() throws Exception {
    StandinServer emptyTime = TestApp.server(TestApp.dataWith(TestApp.SAMPLE_DATA, "\"defaultTime\": \"20\"", "\"defaultTime\": \"\""));
    try {
      TestApp.login("anna", "anna123", "D1");
      Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      CareSession.find(main.getWindow().getDecorView(), R.id.view_pager, ViewPager.class).setCurrentItem(1); // the own timeline fetches them
      DataManager data = TESApp.getComponent().getDataManager();
      TestApp.await("both services", () -> data.getServices().size() == 2);
      assertEquals("Shower", data.getServices().get(1).getText());
      assertEquals(0, data.getServices().get(1).getDefaultTime());
      assertEquals(15, data.getServices().get(0).getDefaultTime()); // Breakfast, after Shower in the answer
    } finally {
      emptyTime.stop();
    }
  }

  @Test
  public void theDepartmentLoadsThroughTheSecondaryServerWhileThePrimaryIsDown() throws Exception {
    int closed;
    try (ServerSocket socket = new ServerSocket(0)) {
      closed = socket.getLocalPort();
    }
    TESApp.getComponent().getApplicationSettings().setConnectionSettings("Test phone", "0701234567", "127.0.0.1",
        closed, Connection.Transport.DEFAULT, "127.0.0.1", server.get().port(), Connection.Transport.DEFAULT);
    TestApp.login("anna", "anna123", "D1");
    DataManager data = TESApp.getComponent().getDataManager();
    TestApp.await("D1's persons", () -> data.getPersonList().size() == 2);
  }

  @Test
  public void departmentWithoutLockModuleLoadsNoPersonsOrLocks() {
    TestApp.login("anna", "anna123", "D2"); // modules Alarm and Planning
    DataManager data = TESApp.getComponent().getDataManager();
    TestApp.await("D2's alarm reason", () -> data.getTesList("ALARM_REASON").size() == 1);
    assertFalse(server.get().requests().contains("GET persons"));
    assertFalse(server.get().requests().contains("GET locks"));
  }
}
