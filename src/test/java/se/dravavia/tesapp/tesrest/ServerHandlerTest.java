package se.dravavia.tesapp.tesrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
public class ServerHandlerTest {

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
  public void rightPasswordGivesSessionWithDepartments() {
    assertEquals("ok", Session.login("anna", "anna123"));
    assertNotNull(TESApp.getComponent().getLoginState().getRestAuthenticationToken());
    DataManager data = TESApp.getComponent().getDataManager();
    Session.await(() -> data.getDepartments().size() == 2);
    assertEquals("Home care North", data.getDepartment("D1").getName());
  }

  @Test
  public void wrongPasswordGivesBadCredentials() {
    assertEquals("api:BadCredentials", Session.login("anna", "wrong"));
    assertNull(TESApp.getComponent().getLoginState().getRestAuthenticationToken());
  }

  @Test
  public void pushedPingFallsBackToOlderPingsOn404() {
    Session.start("anna", "anna123", "D1");
    server.failing.put("v3/dm80pingPushed", 404);
    server.failing.put("v2/dm80ping", 404);
    TESApp.getRestComponent().getServerHandler().pingFromPushDm80("standin-dm80-1").subscribe(reply -> { }, error -> { });
    Session.await(() -> server.requests().contains("GET dm80ping"));
  }
}
