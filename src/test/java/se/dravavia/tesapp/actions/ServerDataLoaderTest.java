package se.dravavia.tesapp.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.testing.Session;
import se.dravavia.tesapp.testing.TestApp;
import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class ServerDataLoaderTest {

  private StandinServer server;

  @Before
  public void setUp() throws Exception {
    server = TestApp.server(TestApp.SAMPLE_DATA);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void chosenDepartmentsDataLandsInTheStore() {
    Session.start("anna", "anna123", "D1");
    DataManager data = TESApp.getComponent().getDataManager();
    Session.await(() -> data.getPersonList().size() == 2 && data.getLocksForDepartment().size() == 2
        && data.getTesList("ALARM_REASON").size() == 2);
    assertEquals("Karin", data.getPersonList().get(0).getFirstName());
    assertEquals("C1", data.getLock("AA:BB:CC:00:00:01").getPersons().get(0).getID());
    // the department's registration answer: its alarm beep durations
    Session.await(() -> TESApp.getComponent().getLoginState().getBeepVoiceAlarm() == 1);
  }

  @Test
  public void departmentWithoutLockModuleLoadsNoPersonsOrLocks() {
    Session.start("anna", "anna123", "D2"); // modules Alarm and Planning
    DataManager data = TESApp.getComponent().getDataManager();
    Session.await(() -> data.getTesList("ALARM_REASON").size() == 1);
    assertFalse(server.requests().contains("GET persons"));
    assertFalse(server.requests().contains("GET locks"));
  }
}
