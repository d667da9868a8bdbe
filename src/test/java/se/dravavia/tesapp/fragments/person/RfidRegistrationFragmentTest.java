package se.dravavia.tesapp.fragments.person;

import static org.junit.Assert.assertTrue;
import static se.dravavia.tesapp.testing.CareSession.tap;
import static se.dravavia.tesapp.testing.CareSession.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.VisitActivity;
import se.dravavia.tesapp.testing.CareSession;
import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RfidRegistrationFragmentTest {

  private StandinServer server;

  @After
  public void stop() {
    if (server != null) server.stop();
  }

  @Test
  public void scannedTagRegisteredToThePerson() throws Exception {
    server = CareSession.loginTo(CareSession.DATA, "D1");
    VisitActivity activity = CareSession.openPlannedVisit(3); // Sven Ek's evening visit
    tap(activity.findViewById(R.id.titlebar)); // his person page
    waitFor(() -> activity.findViewById(R.id.register_nfc_tag) != null);
    tap(activity.findViewById(R.id.register_nfc_tag));
    waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
    Dialog dialog = ShadowDialog.getLatestDialog();

    // the phone's NFC reader hands the app a tag
    Tag tag = Tag.createMockTag(new byte[] {0x04, (byte) 0xA2, 0x3B, 0x11}, new int[0], new Bundle[0], 0L);
    Intent scan = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    activity.onNewIntent(scan);
    String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    assertTrue(message, message.contains("04A23B11"));
    tap(dialog.findViewById(R.id.primary));
    waitFor(() -> CareSession.posted(server).contains("persons/C4/rfid"));
    assertTrue(CareSession.posted(server), CareSession.posted(server).matches("(?s).*persons/C4/rfid.*04A23B11.*PRIMARY.*"));
  }
}
