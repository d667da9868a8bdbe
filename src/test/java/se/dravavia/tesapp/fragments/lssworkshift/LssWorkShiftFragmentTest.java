package se.dravavia.tesapp.fragments.lssworkshift;

import static java.util.concurrent.TimeUnit.DAYS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static se.dravavia.tesapp.testing.CareSession.tap;
import static se.dravavia.tesapp.testing.TestApp.await;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.LssActivity;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.realm.LssWorkShift;
import se.dravavia.tesapp.domain.VerificationMethod;
import se.dravavia.tesapp.testing.CareSession;
import se.dravavia.tesapp.testing.Screens;
import se.dravavia.tesapp.testing.TestApp;
import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class LssWorkShiftFragmentTest {

  @Rule public final TestApp.Server server = new TestApp.Server(CareSession.DATA);

  @Test
  public void shiftStartedStoppedSplitByWorkTypeAndFinished() throws Exception {
    LssActivity activity = splitShift();
    tap(activity.findViewById(R.id.finish_shift));
    String done = CareSession.awaitPost(server.get(), "assistance/done").replaceAll("(?s).*assistance/done", "");
    assertTrue(done, done.matches("(?s).*T08:00.*T10:00.*W1.*T10:00.*T12:00.*W2.*T12:00.*T16:00.*W1.*"));
  }

  @Test
  public void overlappingShiftsAreNotSent() throws Exception {
    LssActivity activity = splitShift();
    ((ListView) activity.findViewById(R.id.list)).performItemClick(null, 2, 2); // the active night
    editTimes(9, 0, 12, 0); // now overlaps the day's 08:00-10:00
    tap(activity.findViewById(R.id.finish_shift));
    assertEquals(activity.getString(R.string.shift_overlap), Screens.toast());
    assertFalse(CareSession.posted(server.get()).contains("assistance/done"));
  }

  @Test
  public void shiftsOverlappingOnesListedAfterThemAreNotSent() throws Exception {
    LssActivity activity = splitShift();
    ListView shifts = activity.findViewById(R.id.list);
    shifts.performItemClick(null, 1, 1); // the day's first part, listed before the night
    editTimes(8, 0, 16, 0); // covers the night and the rest of the day again
    tap(activity.findViewById(R.id.finish_shift));
    assertEquals(activity.getString(R.string.shift_overlap), Screens.toast());
    shifts.performItemClick(null, 1, 1);
    editTimes(8, 0, 10, 0);
    shifts.performItemClick(null, 2, 2); // the night gets the times of the rest of the day
    editTimes(12, 0, 16, 0);
    tap(activity.findViewById(R.id.finish_shift));
    assertEquals(activity.getString(R.string.shift_overlap), Screens.toast());
    assertFalse(CareSession.posted(server.get()).contains("assistance/done"));
  }

  @Test
  public void aShiftAddedDaysAfterTheStopOfAShiftWithoutShiftsOpensTheEditor() throws Exception {
    StandinServer noDefaultType = TestApp.server(TestApp.dataWith(CareSession.DATA, "\"equivalentValue\":1}", "\"equivalentValue\":0.75}"));
    try {
      LssActivity activity = stoppedShift(noDefaultType);
      assertEquals(2, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount()); // no shifts
      DataManager data = TESApp.getComponent().getDataManager();
      LssWorkShift workShift = data.getOngoingLssWorkShift("C1"); // as if started and stopped three days ago
      data.saveLssWorkShiftStart(workShift, new Date(workShift.getStart().getTime() - DAYS.toMillis(3)), VerificationMethod.None);
      data.saveLssWorkShiftStop(workShift, new Date(workShift.getStop().getTime() - DAYS.toMillis(3)), VerificationMethod.None);
      tap(activity.findViewById(R.id.add));
      ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
      editTimes(0, 0, 1, 0);
      assertEquals(3, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
    } finally {
      noDefaultType.stop();
    }
  }

  /** Starts and stops Karin Svensson's shift, then splits it: day 08:00-16:00 with an active night 10:00-12:00. */
  private LssActivity splitShift() throws Exception {
    LssActivity activity = stoppedShift(server.get());
    ListView shifts = activity.findViewById(R.id.list);
    assertEquals(3, shifts.getAdapter().getCount()); // header, the whole shift as "Day", footer

    shifts.performItemClick(null, 1, 1); // the day's hours were 08:00-16:00
    editTimes(8, 0, 16, 0);
    tap(activity.findViewById(R.id.add)); // and 10:00-12:00 of it an active night
    ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
    editTimes(10, 0, 12, 0);
    assertEquals(5, shifts.getAdapter().getCount());
    return activity;
  }

  /** Logs in to the server, opens Karin Svensson's shift and starts and stops it. */
  private static LssActivity stoppedShift(StandinServer server) throws Exception {
    CareSession.login();
    LssActivity activity = Robolectric.buildActivity(LssActivity.class).setup().get();
    ListView persons = activity.findViewById(R.id.list);
    await("the person list", () -> persons.getAdapter() != null && persons.getAdapter().getCount() == 3);
    persons.performItemClick(null, 0, 0); // Karin Svensson
    await("the shift screen", () -> activity.findViewById(R.id.finish_shift) != null);

    tap(activity.findViewById(R.id.start));
    CareSession.awaitPost(server, "assistance/start");
    tap(activity.findViewById(R.id.stop));
    return activity;
  }

  /** Sets from/to in the open shift editor through its time pickers and saves. */
  private static void editTimes(int fromHour, int fromMinute, int toHour, int toMinute) {
    Dialog editor = ShadowDialog.getLatestDialog();
    pickTime(editor, R.id.from_time, fromHour, fromMinute);
    pickTime(editor, R.id.to_time, toHour, toMinute);
    tap(editor.findViewById(R.id.primary));
  }

  private static void pickTime(Dialog editor, int field, int hour, int minute) {
    tap(editor.findViewById(field));
    TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateTime(hour, minute);
    tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
  }
}
