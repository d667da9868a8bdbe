package se.dravavia.tesapp.tesrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Flowable;
import io.realm.Realm;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.actionpersistence.RealmActionPersister;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import se.dravavia.tesapp.tesrest.model.actiondata.registerrfid.RegisterRfidSentData.RfidTagType;
import se.dravavia.tesapp.testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ServerHandlerTest {

  @Rule public final TestApp.Server server = new TestApp.Server(TestApp.SAMPLE_DATA);

  @Test
  public void rightPasswordGivesSessionWithDepartments() {
    assertEquals("ok", TestApp.login("anna", "anna123"));
    assertNotNull(TESApp.getComponent().getLoginState().getRestAuthenticationToken());
    DataManager data = TESApp.getComponent().getDataManager();
    TestApp.await("both departments", () -> data.getDepartments().size() == 2);
    assertEquals("Home care North", data.getDepartment("D1").getName());
  }

  @Test
  public void wrongPasswordGivesBadCredentials() {
    assertEquals("api:BadCredentials", TestApp.login("anna", "wrong"));
    assertNull(TESApp.getComponent().getLoginState().getRestAuthenticationToken());
    TestApp.awaitConnectionsCleanedUp();
  }

  @Test(timeout = 30_000)
  public void savedSessionIsRestoredWhenTheAppStartsAgain() {
    TestApp.login("anna", "anna123", "D1");
    TestApp.await("the department registered", () -> server.get().requests().contains("POST v2/colleagues/department"));
    ((TESApp) RuntimeEnvironment.getApplication()).onCreate(); // the process starts again
    ServerHandler restarted = TESApp.getRestComponent().getServerHandler();
    TestApp.await("its connections back", () -> restarted.getDataForAllConnections().size() == 2);
    TESApp.getComponent().getConnectionService().registerRfid("C1", "TAG-9", RfidTagType.PRIMARY);
    Realm actions = TESApp.getComponent().getRealmFactory().getActionDataRealm(); // sent actions leave it
    TestApp.await("the action sent", () -> server.get().requests().contains("POST persons/C1/rfid")
        && RealmActionPersister.getActionDataQuery(actions, "P1").findAll().isEmpty());
  }

  @Test
  public void logoutEndsTheServerSession() throws Exception {
    TestApp.login("anna", "anna123", "D1");
    String token = TESApp.getComponent().getLoginState().getRestAuthenticationToken();
    TESApp.getComponent().getLoginService().logout();
    TestApp.await("the logout", () -> server.get().requests().contains("GET logout"));
    Request schedule = new Request.Builder().url("https://127.0.0.1:" + server.get().port() + "/schedules")
        .header("Authorization", "Bearer " + token).build();
    TestApp.await("the token refused", () -> {
      try (Response response = new OkHttpClient().newCall(schedule).execute()) {
        return response.code() == 401;
      } catch (IOException e) {
        throw new AssertionError(e);
      }
    });
    assertFalse(TESApp.getComponent().getLoginState().hasSession());
    TestApp.awaitConnectionsCleanedUp();
  }

  @Test
  public void departmentRegistrationFallsBackToOlderEndpointOn404() {
    server.get().failing.put("v2/colleagues/department", 404);
    TestApp.login("anna", "anna123", "D1");
    TestApp.await("the older endpoint", () -> server.get().requests().contains("POST colleagues/department"));
  }

  @Test
  public void pushedPingFallsBackToOlderPingsOn404() {
    TestApp.login("anna", "anna123", "D1");
    server.get().failing.put("v3/dm80pingPushed", 404);
    server.get().failing.put("v2/dm80ping", 404);
    TESApp.getRestComponent().getServerHandler().pingFromPushDm80("standin-dm80-1").subscribe(reply -> { }, error -> { });
    TestApp.await("the oldest ping", () -> server.get().requests().contains("GET dm80ping"));
  }

  @Test(timeout = 30_000)
  public void aScheduledPingThatFailsOverWifiSwitchesToMobile() {
    List<Connection.Transport> switches = new CopyOnWriteArrayList<>();
    ServerHandler handler = new ServerHandler(RuntimeEnvironment.getApplication(), "test") {
      @Override void switchNetwork(Connection.Transport transport) {
        switches.add(transport);
      }

      @Override Flowable pingFromScheduleDm80() {
        return Flowable.error(new IOException("no internet over Wi-Fi"));
      }
    };
    handler.setKeepAliveInterval(1);
    new NetworkChecker(handler).restartPushTimeout();
    TestApp.await("the switch to mobile", () -> switches.contains(Connection.Transport.MOBILE));
    assertEquals(Connection.Transport.WIFI, switches.get(0));
  }
}
