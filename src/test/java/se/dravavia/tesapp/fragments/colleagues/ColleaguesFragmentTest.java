package se.dravavia.tesapp.fragments.colleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.dravavia.tesapp.testing.TestApp.await;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.fragments.chat.ChatFragment;
import se.dravavia.tesapp.testing.CareSession;
import se.dravavia.tesapp.testing.Screens;
import se.dravavia.tesapp.testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ColleaguesFragmentTest {

  @Rule public final TestApp.Server server = new TestApp.Server(CareSession.DATA);
  private MainActivity activity;
  private RecyclerView list;

  @Test
  public void colleaguesListedWithTheirUnseenChatCount() throws Exception {
    openColleagues();
    View bo = CareSession.row(list, list.getAdapter().getItemCount() - 1);
    assertEquals("Bo Lind", ((TextView) bo.findViewById(R.id.title)).getText().toString());
    assertEquals("2", ((TextView) bo.findViewById(R.id.patch_count)).getText().toString());
  }

  @Test
  public void aColleaguesChatNotificationOnTheOpenMainScreenOpensTheirChat() {
    CareSession.login();
    TESApp.getComponent().getLoginService().subscribeColleagues(); // as the login screen does
    await("Bo among the colleagues", () -> TESApp.getComponent().getDataManager().getColleagueInfo("P2") != null);
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    main.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .putExtra("NOTIFICATION_TO_COLLEAGUE", true).putExtra("NOTIFICATION_FROM_A_COLLEAGUE", "P2")
        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    TestApp.idle();
    Fragment shown = Screens.shown(main.get());
    assertTrue(shown instanceof ChatFragment);
    assertEquals("Bo Lind", Screens.text(shown.getView(), R.id.titlebar_title));
  }

  @Test
  public void aColleagueUpdateAfterLeavingTheReloadedListDoesNotCrash() throws Exception {
    openColleagues();
    // Bo writes while the list is open: the muted chat notification reloads the list
    TestApp.post(server.get(), "standin/chat", "{\"fromPersonnelId\": \"P2\", \"toPersonnelId\": \"P1\", \"messageBody\": \"Lunch?\"}");
    TestApp.deliverPushes(server.get());
    await("Bo's third unseen message", () -> ((TextView) CareSession.row(list, list.getAdapter().getItemCount() - 1)
        .findViewById(R.id.patch_count)).getText().toString().equals("3"));
    activity.onBackPressed();
    TESApp.getComponent().getLoginService().subscribeColleagues(); // the colleagues fetched again, as after a department choice
    TestApp.idle(2000); // a crash here ends the test process (the app's CrashHandler)
  }

  @Test
  public void callingAColleagueDialsTheirNumberWithItsCountryCode() throws Exception {
    openColleagues();
    CareSession.row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.call_icon).performClick();
    Intent call = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:+46701110002", call.getDataString()); // Bo Lind's +46701110002
  }

  /** Opens the colleague list as the app's chat notification does, and waits for Bo Lind's unseen messages. */
  private void openColleagues() throws Exception {
    CareSession.login();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .putExtra("NOTIFICATION_TO_COLLEAGUE", true);
    activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    await("the colleague list", () -> activity.findViewById(R.id.list_colleagues) != null);
    list = activity.findViewById(R.id.list_colleagues);
    await("Bo Lind's unseen messages", () -> list.getAdapter().getItemCount() > 0
        && CareSession.row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.patch_count).getVisibility() == View.VISIBLE);
  }
}
