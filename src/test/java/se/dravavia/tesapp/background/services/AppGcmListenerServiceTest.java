package se.dravavia.tesapp.background.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.AlarmActivity;
import se.dravavia.tesapp.testing.AppSession;
import se.dravavia.tesapp.testing.TestApp;
import standin.server.StandinServer;

/** Push messages as Firebase delivers them to the app's push service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppGcmListenerServiceTest {

  private StandinServer server;
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void startServer() throws Exception {
    AppSession.device();
    server = TestApp.server(TestApp.SAMPLE_DATA);
  }

  @After
  public void stopServer() {
    server.stop();
  }

  @Test
  public void alarmPushFetchesTheAlarmAndOpensTheAlarmScreen() {
    AppSession.login("anna", "anna123", "D1");
    server.addAlarm(AppSession.alarmForOlof("A9"));
    AppSession.deliverPushes(server);
    AppSession.waitUntil(() -> TESApp.getComponent().getDataManager().getAlarm("A9") != null);
    AppSession.idle(200);

    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(AlarmActivity.class.getName(), opened.getComponent().getClassName());
    AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, opened).setup().get();
    AppSession.idle(300);
    List<String> texts = AppSession.texts(screen.getWindow().getDecorView());
    assertTrue(texts.toString(), texts.contains("Olof Nilsson") && texts.contains("1002"));
  }
}
