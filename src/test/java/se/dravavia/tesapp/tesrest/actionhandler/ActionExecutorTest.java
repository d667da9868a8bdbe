package se.dravavia.tesapp.tesrest.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.actionpersistence.ActionDataImpl;
import se.dravavia.tesapp.data.actionpersistence.RealmActionPersister;
import se.dravavia.tesapp.tesrest.model.actiondata.registerrfid.RegisterRfidSentData.RfidTagType;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import se.dravavia.tesapp.testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ActionExecutorTest {

  @Rule public final TestApp.Server server = new TestApp.Server(TestApp.SAMPLE_DATA);

  @Before
  public void setUp() {
    // one server connection (no secondary address), so each send is one request
    TESApp.getComponent().getApplicationSettings().setConnectionSettings("Test phone", "0701234567",
        "127.0.0.1", server.get().port(), Connection.Transport.DEFAULT, "", 0, Connection.Transport.DEFAULT);
    TestApp.login("anna", "anna123", "D1");
    TestApp.await("the department registered", () -> posted("v2/colleagues/department") > 0);
  }

  @After
  public void tearDown() {
    RxJavaPlugins.reset();
  }

  @Test
  public void actionSentWhileOfflineIsKeptAndGoesOutOnReconnect() {
    network(false);
    TESApp.getComponent().getConnectionService().registerRfid("C1", "TAG-9", RfidTagType.PRIMARY);
    TestApp.await("the action kept as failed", () -> stored().size() == 1 && stored().get(0).isFailed());
    assertEquals(0, posted("persons/C1/rfid"));

    network(true);
    TestApp.await("the action sent", () -> posted("persons/C1/rfid") > 0 && stored().isEmpty());
    assertEquals(1, posted("persons/C1/rfid"));
  }

  @Test
  public void answer400EndsAStoredActionAnswer404KeepsItAsFailed() {
    // the login's undo-visit probe, a stored action, was answered 400; an unknown person is answered 404
    TESApp.getComponent().getConnectionService().registerRfid("C9", "TAG-9", RfidTagType.PRIMARY);
    TestApp.await("the probe answered, the action failed",
        () -> TESApp.getComponent().getLoginState().isUndoVisitEndPointImplemented()
        && posted("persons/C9/rfid") == 1 && stored().size() == 1 && stored().get(0).isFailed());
  }

  @Test
  public void failedSendIsRetriedTwiceAfterGrowingWaits() throws InterruptedException {
    TestScheduler clock = new TestScheduler(); // the waits between tries run on this virtual clock
    RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    server.get().failing.put("persons/C1/rfid", 503);
    TESApp.getComponent().getConnectionService().registerRfid("C1", "TAG-9", RfidTagType.PRIMARY);
    TestApp.await("the first try", () -> posted("persons/C1/rfid") == 1);
    List<Integer> retriedAt = new ArrayList<>(); // virtual seconds after the first try
    for (int second = 1; second <= 90; second++) {
      Thread.sleep(20);
      clock.advanceTimeBy(1, TimeUnit.SECONDS);
      while (posted("persons/C1/rfid") > retriedAt.size() + 1) {
        retriedAt.add(second);
      }
    }
    assertEquals(2, retriedAt.size());
    assertTrue(retriedAt.get(0) >= 10);
    assertEquals(20, retriedAt.get(1) - retriedAt.get(0));
    TestApp.await("the action failed", () -> stored().get(0).isFailed());
  }

  private void network(boolean connected) {
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static List<ActionDataImpl> stored() {
    return RealmActionPersister.getActionDataQuery(TESApp.getComponent().getRealmFactory().getActionDataRealm(), "P1")
        .findAll();
  }

  private int posted(String path) {
    return Collections.frequency(server.get().requests(), "POST " + path);
  }
}
