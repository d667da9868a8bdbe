package se.dravavia.tesapp.fragments.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static se.dravavia.tesapp.testing.CareSession.tap;
import static se.dravavia.tesapp.testing.TestApp.await;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.activities.VisitActivity;
import se.dravavia.tesapp.testing.CareSession;
import se.dravavia.tesapp.testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class RfidRegistrationFragmentTest {

  @Rule public final TestApp.Server server = new TestApp.Server(CareSession.DATA);

  @Test
  public void scannedTagRegisteredToThePerson() throws Exception {
    CareSession.login();
    VisitActivity activity = CareSession.openPlannedVisit(3); // Sven Ek's evening visit
    Dialog dialog = openRegistration(activity);
    scan(activity, 0x11, 0x22);
    String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    assertTrue(message, message.contains("1122000225"));
    tap(dialog.findViewById(R.id.primary));
    String posted = CareSession.awaitPost(server.get(), "persons/C4/rfid");
    assertTrue(posted, posted.matches("(?s).*persons/C4/rfid.*1122000225.*PRIMARY.*"));
  }

  @Test
  public void tagOfAnotherPersonIsMovedToThisOne() throws Exception {
    CareSession.login();
    VisitActivity activity = CareSession.openPlannedVisit(3); // Sven Ek's evening visit
    Dialog dialog = openRegistration(activity);
    scan(activity, 0x04, 0xA2, 0x3B, 0x11); // Olof Nilsson's tag
    String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    assertTrue(message, message.contains("Olof Nilsson"));
    tap(dialog.findViewById(R.id.primary));

    ListView persons = CareSession.find(Robolectric.buildActivity(MainActivity.class).setup().get()
        .getWindow().getDecorView(), R.id.list, ListView.class);
    await("the person list", () -> persons.getAdapter() != null && persons.getAdapter().getCount() == 4);
    assertEquals(View.GONE, persons.getAdapter().getView(2, null, persons).findViewById(R.id.nfc_tag).getVisibility()); // Olof
    assertEquals(View.VISIBLE, persons.getAdapter().getView(3, null, persons).findViewById(R.id.nfc_tag).getVisibility()); // Sven
  }

  /** From the visit screen opens the person page and its tag registration. */
  private static Dialog openRegistration(VisitActivity activity) {
    tap(activity.findViewById(R.id.titlebar));
    await("the person page", () -> activity.findViewById(R.id.register_nfc_tag) != null);
    tap(activity.findViewById(R.id.register_nfc_tag));
    await("the registration dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
    return ShadowDialog.getLatestDialog();
  }

  /** The phone's NFC reader hands the app a tag with this id. */
  private static void scan(VisitActivity activity, int... id) {
    byte[] bytes = new byte[id.length];
    for (int i = 0; i < id.length; i++) bytes[i] = (byte) id[i];
    Tag tag = Tag.createMockTag(bytes, new int[0], new Bundle[0], 0L);
    activity.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
  }
}
