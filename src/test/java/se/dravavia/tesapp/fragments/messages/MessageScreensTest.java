package se.dravavia.tesapp.fragments.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.dravavia.tesapp.testing.Screens.shown;
import static se.dravavia.tesapp.testing.TestApp.await;
import static se.dravavia.tesapp.testing.TestApp.idle;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.AlarmActivity;
import se.dravavia.tesapp.background.services.RequestMessageService;
import se.dravavia.tesapp.background.services.TimerService;
import se.dravavia.tesapp.testing.Screens;
import se.dravavia.tesapp.testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

  @Rule public final TestApp.Server server = new TestApp.Server(Screens.DATA);

  /** The login starts TimerService, which has the app ask for new messages every 15 minutes: the first request runs. */
  private static void firstMessageRequest() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
      if (TimerService.class.getName().equals(started.getComponent().getClassName())) {
        Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
      }
    }
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    await("the message request scheduled", () -> request(alarms) != null);
    Robolectric.buildService(RequestMessageService.class, request(alarms)).create().startCommand(0, 1);
  }

  private static Intent request(AlarmManager alarms) {
    for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
      Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
      if (intent != null && RequestMessageService.class.getName().equals(intent.getComponent().getClassName())) {
        return intent;
      }
    }
    return null;
  }

  /** The toolbar's message icon (the menu is built anew now and then, so it is looked up each time). */
  private static MenuItem messageIcon(AlarmActivity activity) {
    return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.message);
  }

  private static boolean isRead(JsonElement messages) {
    return messages.getAsJsonArray().get(0).getAsJsonObject().get("read").getAsBoolean();
  }

  @Test
  public void aNewMessageIsListedOpenedAndAcknowledged() throws Exception {
    AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, Screens.logIn("anna", "anna123")).setup().get();
    firstMessageRequest();

    await("the message icon", () -> messageIcon(activity).isVisible());
    messageIcon(activity).getActionView().performClick();
    idle();
    assertTrue(shown(activity) instanceof MessageListFragment);
    ListView list = activity.findViewById(R.id.list);
    assertEquals(1, list.getChildCount());
    assertEquals("New key box", Screens.text(list.getChildAt(0), R.id.title));
    list.performItemClick(null, 0, 0);
    idle();

    assertEquals("The key box at Storgatan 1 has a new code.", Screens.text(Screens.dialogWith(R.id.body), R.id.body));
    assertEquals("Office", Screens.text(Screens.dialogWith(R.id.body), R.id.sender));
    await("the read receipt", () -> isRead(TestApp.get(server.get(), "anna-token", "messages")));
  }
}
