package se.dravavia.tesapp.fragments.relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.dravavia.tesapp.testing.CareSession.tap;
import static se.dravavia.tesapp.testing.TestApp.await;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.VisitActivity;
import se.dravavia.tesapp.testing.CareSession;
import se.dravavia.tesapp.testing.Screens;
import se.dravavia.tesapp.testing.TestApp;
import se.dravavia.tesapp.views.personinfo.LockEntry;
import standin.devices.AceLockDevice;
import standin.devices.GearLockDevice;
import standin.devices.StandinBluetooth;
import standin.devices.StandinBluetoothDeviceShadow;
import standin.devices.StandinDevice;

@RunWith(RobolectricTestRunner.class)
public class VisitFragmentTest {

  @Rule public final TestApp.Server server = new TestApp.Server(CareSession.DATA);

  @Test
  public void plannedVisitStartedAndStoppedWithAChosenService() throws Exception {
    CareSession.login();
    VisitActivity activity = CareSession.openPlannedVisit(3); // Sven Ek's evening visit
    tap(activity.findViewById(R.id.start_visit));
    CareSession.awaitPost(server.get(), "visits/V3/start");

    tap(activity.findViewById(R.id.add));
    await("the service search", () -> activity.findViewById(R.id.et_search) != null);
    ((EditText) activity.findViewById(R.id.et_search)).setText("break");
    ExpandableListView services = activity.findViewById(R.id.list_exp);
    await("the services found", () -> services.getChildCount() == 2);
    services.performItemClick(services.getChildAt(1), 1, 0);
    tap(activity.findViewById(R.id.done));
    await("the service search closed", () -> activity.findViewById(R.id.et_search) == null);

    tap(activity.findViewById(R.id.start_visit));
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.primary)); // yes, stop this short visit
    String posted = CareSession.awaitPost(server.get(), "visits/V3/done");
    assertTrue(posted, posted.matches("(?s).*visits/V3/done.*\"serviceTypeID\":\"S2\".*"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void typingInTheServiceSearchWhenNoServiceCanBeAddedChangesNothing() throws Exception {
    CareSession.login();
    VisitActivity activity = CareSession.openPlannedVisit(1); // Karin Svensson: both services of D1 are planned
    tap(activity.findViewById(R.id.add));
    await("the service search", () -> activity.findViewById(R.id.et_search) != null);
    ((EditText) activity.findViewById(R.id.et_search)).setText("break");
    assertEquals(0, ((ExpandableListView) activity.findViewById(R.id.list_exp)).getChildCount());
    assertFalse(activity.isFinishing());
  }

  @Test
  @Config(shadows = StandinBluetoothDeviceShadow.class)
  public void plannedVisitStartsWhenTheAceLockChosenInTheKeyChainUnlocks() throws Exception {
    startKarinsVisitWith(new AceLockDevice("AA:BB:CC:00:00:01", "AAECAwQFBgcICQoLDA0ODw=="), "Front door");
  }

  @Test
  @Config(shadows = StandinBluetoothDeviceShadow.class)
  public void plannedVisitStartsWhenTheGearLockChosenInTheKeyChainUnlocks() throws Exception {
    startKarinsVisitWith(new GearLockDevice("AA:BB:CC:00:00:03", new byte[] {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC}),
        "Garden gate");
  }

  /** Karin's morning visit started with the phone, the door (its lock in range) chosen in the key chain. */
  private void startKarinsVisitWith(StandinDevice lock, String door) throws Exception {
    StandinBluetooth air = StandinBluetooth.install(RuntimeEnvironment.getApplication());
    air.add(lock);
    air.startAdvertising();
    Runnable clock = () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the scans' ticks
    CareSession.login();
    VisitActivity activity = CareSession.openPlannedVisit(1); // Karin Svensson: the Front door and the Garden gate
    tap(activity.findViewById(R.id.start_visit));
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.primary)); // yes, unlock with the phone
    await("the key chain", () -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
    Dialog keyChain = ShadowDialog.getLatestDialog(); // other dialogs may open over it meanwhile
    await("the " + door + " in range", () -> keyChainRow(keyChain, door) != null, clock);
    keyChainRow(keyChain, door).findViewById(R.id.unlock).performClick();
    await("the visit started", () -> CareSession.posted(server.get()).contains("visits/V1/start"), clock);
    String posted = CareSession.posted(server.get());
    assertTrue(posted, posted.matches("(?s).*visits/V1/start.*\"startVerification\":\"Lock\".*"));
  }

  private static View keyChainRow(Dialog dialog, String door) {
    ListView keyChain = dialog.findViewById(R.id.list);
    for (int i = 0; keyChain.getAdapter() != null && i < keyChain.getAdapter().getCount(); i++) {
      Object entry = keyChain.getAdapter().getItem(i); // then the footer
      if (entry instanceof LockEntry && ((LockEntry) entry).lock.getDeviceName().equals(door)) {
        return keyChain.getAdapter().getView(i, null, keyChain);
      }
    }
    return null;
  }

  @Test
  public void karinsNotesAreOfferedOnHerVisit() throws Exception {
    CareSession.login();
    VisitActivity activity = CareSession.openPlannedVisit(1); // Karin Svensson's morning visit; she has note N1
    View notes = activity.findViewById(R.id.notes);
    await("the notes button", notes::isShown);
    tap(notes);
    TestApp.idle(500); // the dialog's list is laid out
    assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
        .contains("Karin slept badly last night."));
  }

  @Test
  public void visitWithoutServicesCannotStopButIsReportedMissedWithAReason() throws Exception {
    CareSession.login();
    VisitActivity activity = CareSession.openPlannedVisit(3); // Sven Ek's evening visit
    tap(activity.findViewById(R.id.start_visit));
    tap(activity.findViewById(R.id.start_visit));
    assertEquals(activity.getString(R.string.no_actions_selected), Screens.toast());

    tap(activity.findViewById(R.id.deviations));
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.primary)); // missed
    ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.list);
    reasons.performItemClick(null, 0, 0); // customer not at home
    String posted = CareSession.awaitPost(server.get(), "visits/V3/reject");
    assertTrue(posted, posted.matches("(?s).*visits/V3/reject.*\"exceptionId\":\"ER1\".*"));
    assertFalse(CareSession.posted(server.get()).contains("visits/V3/done"));
    assertTrue(activity.isFinishing());
  }
}
