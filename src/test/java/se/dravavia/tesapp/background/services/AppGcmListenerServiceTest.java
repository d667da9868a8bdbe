package se.dravavia.tesapp.background.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dravavia.tesapp.FileLogTree;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.AlarmActivity;
import se.dravavia.tesapp.testing.Screens;
import se.dravavia.tesapp.testing.TestApp;
import timber.log.Timber;

/** Push messages as Firebase delivers them to the app's push service. */
@RunWith(RobolectricTestRunner.class)
public class AppGcmListenerServiceTest {

  @Rule public final TestApp.Server server = new TestApp.Server(TestApp.SAMPLE_DATA);
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void alarmPushFetchesTheAlarmAndOpensTheAlarmScreen() {
    TestApp.login("anna", "anna123", "D1");
    server.get().addAlarm(TestApp.alarmForOlof("A9"));
    TestApp.deliverPushes(server.get());
    TestApp.await("the alarm fetched", () -> TESApp.getComponent().getDataManager().getAlarm("A9") != null);
    TestApp.idle(200);

    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(AlarmActivity.class.getName(), opened.getComponent().getClassName());
    AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, opened).setup().get();
    TestApp.idle(300);
    List<String> texts = Screens.texts(screen.getWindow().getDecorView());
    assertTrue(texts.toString(), texts.contains("Olof Nilsson") && texts.contains("1002"));
  }

  @Test
  public void logDisabledByALaterPushStopsTheFileLog() {
    server.get().push(Map.of("message", "Enable_Log"));
    TestApp.deliverPushes(server.get());
    TestApp.await("the file log", () -> Timber.forest().stream().anyMatch(tree -> tree instanceof FileLogTree));
    server.get().push(Map.of("message", "Disable_Log"));
    TestApp.deliverPushes(server.get());
    TestApp.await("the file log ended", () -> Timber.forest().stream().noneMatch(tree -> tree instanceof FileLogTree));
  }
}
