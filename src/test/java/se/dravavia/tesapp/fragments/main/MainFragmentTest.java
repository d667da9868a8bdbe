package se.dravavia.tesapp.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static se.dravavia.tesapp.testing.CareSession.find;
import static se.dravavia.tesapp.testing.CareSession.tap;
import static se.dravavia.tesapp.testing.TestApp.await;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.LoginActivity;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.fragments.login.LoginFragment;
import se.dravavia.tesapp.managers.login.VisitAlarmScheduler;
import se.dravavia.tesapp.managers.login.VisitCheckService;
import se.dravavia.tesapp.testing.CareSession;
import se.dravavia.tesapp.testing.Screens;
import se.dravavia.tesapp.testing.TestApp;
import se.dravavia.tesapp.views.widgets.SearchEditText;
import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

  @Rule public final TestApp.Server server = new TestApp.Server(CareSession.DATA);

  @Test
  public void listsPersonsAndFiltersThemBySearchAndLock() throws Exception {
    CareSession.login();
    View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
    ListView list = find(root, R.id.list, ListView.class);
    await("the person list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    assertEquals("[Grouped visit, Karin Svensson, Olof Nilsson, Sven Ek]", rows(list));

    find(root, R.id.search, SearchEditText.class).setText("olo");
    await("the search's rows", () -> list.getAdapter().getCount() == 2);
    assertEquals("[Grouped visit, Olof Nilsson]", rows(list));

    find(root, R.id.search, SearchEditText.class).setText("");
    tap(find(root, R.id.widget_filter_lock, View.class));
    ListView filters = ShadowDialog.getLatestDialog().findViewById(R.id.list);
    assertEquals(4, filters.getAdapter().getCount()); // all, without lock, battery warning, gate
    assertEquals("1", ((TextView) filters.getAdapter().getView(1, null, filters).findViewById(R.id.count)).getText());
    filters.performItemClick(null, 1, 1); // without lock
    await("the lock filter's rows", () -> !rows(list).contains("Karin"));
    assertEquals("[Grouped visit, Sven Ek]", rows(list));
  }

  @Test
  public void logOutFromTheDrawerEndsOnTheLoginScreen() throws Exception {
    CareSession.login();
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    CareSession.ownTimeline(main.get()); // its presenter follows the stored visits
    main.get().onLogoutSelected();
    tap(Screens.dialogWith(R.id.secondary).findViewById(R.id.secondary)); // No to approving the done visit first
    tap(Screens.dialogWith(R.id.primary).findViewById(R.id.primary)); // Yes to "Do you want to log out?"

    Intent login = shadowOf(main.get()).getNextStartedActivity();
    main.pause().stop(); // as on a phone: the screen is covered before the login screen is created
    LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    TestApp.idle();
    assertEquals(LoginFragment.class, Screens.shown(screen).getClass());
    assertFalse(TESApp.getComponent().getLoginService().isSessionActive());
    TestApp.awaitConnectionsCleanedUp();
  }

  @Test
  public void aPlannedVisitNotStartedInTimeIsAWarningOnScreenAndANotificationBehindIt() throws Exception {
    StandinServer late = TestApp.server(TestApp.dataWith(CareSession.DATA, "today 08:00", "now-30m"));
    try {
      CareSession.login();
      ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
      CareSession.ownTimeline(main.get()); // the day's visits are in
      String reminder = main.get().getString(R.string.visit_check_body);
      Intent check = new Intent(main.get(), VisitCheckService.class).putExtra(VisitAlarmScheduler.VISIT_REMINDER_DELAY, 10);
      Robolectric.buildService(VisitCheckService.class, check).create().startCommand(0, 1);
      await("the warning on screen", () -> reminder.equals(Screens.toast()));

      main.pause().stop(); // the app in the background
      Robolectric.buildService(VisitCheckService.class, check).create().startCommand(0, 2);
      NotificationManager notifications = main.get().getSystemService(NotificationManager.class);
      await("the notification", () -> Arrays.stream(notifications.getActiveNotifications()).anyMatch(posted ->
          reminder.contentEquals(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE))));
    } finally {
      late.stop();
    }
  }

  private static String rows(ListView list) {
    StringBuilder out = new StringBuilder("[");
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      out.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.title)).getText());
    }
    return out.append("]").toString();
  }
}
