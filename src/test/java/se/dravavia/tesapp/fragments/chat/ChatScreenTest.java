package se.dravavia.tesapp.fragments.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.dravavia.tesapp.testing.Screens.shown;
import static se.dravavia.tesapp.testing.Screens.tap;
import static se.dravavia.tesapp.testing.Screens.type;
import static se.dravavia.tesapp.testing.TestApp.await;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.AlarmActivity;
import se.dravavia.tesapp.activities.LssActivity;
import se.dravavia.tesapp.testing.Screens;
import se.dravavia.tesapp.testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

  @Rule public final TestApp.Server server = new TestApp.Server(Screens.DATA);

  /** Bo writes to anna; the server keeps the message and pushes ChatMassage to anna's phone. */
  private void boWrites(String text) throws Exception {
    TestApp.post(server.get(), "standin/chat", "{\"fromPersonnelId\": \"P2\", \"toPersonnelId\": \"P1\", \"messageBody\": \"" + text + "\"}");
  }

  /** What tapping the app's chat notification opens, or null while there is none. */
  private static Intent chatNotification() {
    NotificationManager notifications = (NotificationManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    for (Notification notification : shadowOf(notifications).getAllNotifications()) {
      Intent open = shadowOf(notification.contentIntent).getSavedIntent();
      if (open.getBooleanExtra("NOTIFICATION_TO_COLLEAGUE", false)) {
        return open;
      }
    }
    return null;
  }

  @Test
  public void aColleaguesMessageOpensTheChatWhereTheReplyIsSentAndShown() throws Exception {
    Screens.logIn("anna", "anna123");
    // the login's colleague list is in, so the app knows who writes
    await("bo among the colleagues", () -> TESApp.getComponent().getDataManager().getColleagueInfo("P2") != null);
    boWrites("Can you take Karin's alarm?");
    TestApp.deliverPushes(server.get());

    await("the chat notification", () -> chatNotification() != null);
    AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, chatNotification()).setup().get();
    assertTrue(shown(activity) instanceof ChatFragment);
    assertEquals("Bo Lind", Screens.text(activity, R.id.titlebar_title));

    RecyclerView chat = activity.findViewById(R.id.rv_chat);
    await("bo's message", () -> chat.getChildCount() == 1);
    assertEquals("Can you take Karin's alarm?", Screens.text(chat.getChildAt(0), R.id.body));
    type(activity, R.id.edit_chat, "Yes, on my way");
    tap(activity, R.id.iv_send_chat);
    await("the reply", () -> chat.getChildCount() == 2);
    assertEquals("Yes, on my way", Screens.text(chat.getChildAt(1), R.id.body));
    assertEquals("", Screens.text(activity, R.id.edit_chat));

    await("the reply kept by the server", () -> TestApp.get(server.get(), "anna-token",
        "chat/messagesList?userId=P1&colleagueId=P2").getAsJsonArray().size() == 2);
  }

  @Test
  public void anLssUsersChatNotificationOpensTheChat() throws Exception {
    TestApp.login("anna", "anna123", "D2"); // anna works LSS in D2
    TESApp.getComponent().getLoginService().subscribeColleagues(); // as the login screen does after the choice
    await("bo among the colleagues", () -> TESApp.getComponent().getDataManager().getColleagueInfo("P2") != null);
    boWrites("Are you at Karin's?");
    TestApp.deliverPushes(server.get());

    await("the chat notification", () -> chatNotification() != null);
    assertEquals(LssActivity.class.getName(), chatNotification().getComponent().getClassName());
    LssActivity activity = Robolectric.buildActivity(LssActivity.class, chatNotification()).setup().get();
    TestApp.idle(2000); // the LSS start screen's department load, which it began before the chat replaced it
    assertTrue(shown(activity) instanceof ChatFragment);
  }
}
