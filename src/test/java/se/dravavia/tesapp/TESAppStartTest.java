package se.dravavia.tesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.dravavia.tesapp.testing.Screens.shown;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.LoginActivity;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.background.receivers.AlarmReminderReceiver;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.fragments.login.LoginFragment;
import se.dravavia.tesapp.fragments.login.WelcomeFragment;
import se.dravavia.tesapp.testing.TestApp;
import standin.server.StandinServer;

/** The app's start: first start, configured start, and a start on a saved session. */
@RunWith(RobolectricTestRunner.class)
public class TESAppStartTest {

  private StandinServer server;

  @After
  public void stopServer() {
    if (server != null) {
      server.stop();
    }
  }

  @Test
  public void firstStartWelcomesThenTakesTheDeviceConfigFileAndShowsLogin() throws IOException {
    TestApp.device();
    File config = new File(Environment.getExternalStorageDirectory(), "tes_app_config.properties");
    config.getParentFile().mkdirs();
    try (FileWriter out = new FileWriter(config)) {
      out.write("address=127.0.0.1\nport=10443\nphoneNbr=0701234567\nphoneName=Ward phone\n");
    }
    LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    assertTrue(shown(activity) instanceof WelcomeFragment);

    activity.findViewById(R.id.button_start).performClick();
    TestApp.idle(100);

    assertTrue(shown(activity) instanceof LoginFragment);
    ApplicationSettings settings = TESApp.getComponent().getApplicationSettings();
    assertTrue(settings.isConfigured());
    assertEquals("127.0.0.1:10443", settings.getFullPrimaryAddress().replaceAll("^\\w+://|/$", ""));
    assertEquals("Ward phone", settings.getPhoneName());
  }

  @Test
  public void configuredStartWithoutSessionShowsLogin() throws IOException {
    server = TestApp.server(TestApp.SAMPLE_DATA);
    LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    assertTrue(shown(activity) instanceof LoginFragment);
    assertEquals(null, shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void startOnSavedSessionRestoresItRearmsTheReminderAndOpensHome() throws IOException {
    server = TestApp.server(TestApp.SAMPLE_DATA);
    TestApp.login("anna", "anna123", "D1");
    // A force stop clears the app's alarms and ends its process; the prefs stay.
    AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    alarms.cancelAll();

    ((TESApp) RuntimeEnvironment.getApplication()).onCreate();
    TestApp.await("the reminder rearmed", () -> !shadowOf(alarms).getScheduledAlarms().isEmpty());

    ScheduledAlarm reminder = shadowOf(alarms).getScheduledAlarms().get(0);
    assertEquals(AlarmReminderReceiver.class.getName(),
        shadowOf(reminder.operation).getSavedIntent().getComponent().getClassName());
    assertEquals(60 * 60 * 1000L, reminder.getIntervalMs()); // monitorReminderTimeout 60 min
    assertEquals("D1", TESApp.getComponent().getLoginState().getDepartmentGuid());

    LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    Intent home = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }
}
