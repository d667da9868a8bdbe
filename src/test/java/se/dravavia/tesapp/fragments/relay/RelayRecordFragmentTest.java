package se.dravavia.tesapp.fragments.relay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.dravavia.tesapp.testing.CareSession.tap;
import static se.dravavia.tesapp.testing.CareSession.waitFor;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.VisitActivity;
import se.dravavia.tesapp.testing.CareSession;
import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RelayRecordFragmentTest {

  private StandinServer server;

  @After
  public void stop() {
    if (server != null) server.stop();
  }

  @Test
  public void waitingRelayPlayedAndAcknowledgedThenANewOneRecordedAndSent() throws Exception {
    // the phone's player: any audio plays for a second
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    server = CareSession.login();
    VisitActivity activity = CareSession.openPlannedVisit(1); // Karin Svensson's morning visit
    waitFor(() -> activity.findViewById(R.id.relay).isShown());
    tap(activity.findViewById(R.id.relay));
    waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.play_button) != null);
    Dialog playback = ShadowDialog.getLatestDialog();
    waitFor(() -> playback.findViewById(R.id.play_button).isShown());
    tap(playback.findViewById(R.id.play_button));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    tap(playback.findViewById(R.id.ack_button));
    CareSession.awaitPost(server, "relays/501/ack");
    waitFor(() -> !activity.findViewById(R.id.relay).isShown()); // no relay waits any more

    tap(activity.findViewById(R.id.record_relay));
    waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.record_button) != null);
    Dialog record = ShadowDialog.getLatestDialog();
    tap(record.findViewById(R.id.record_button));
    byte[] audio = {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3};
    Files.write(new File(Environment.getExternalStorageDirectory(), "relay_record.3gp").toPath(), audio); // the microphone's take
    tap(record.findViewById(R.id.record_button));
    tap(record.findViewById(R.id.play_button));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    tap(record.findViewById(R.id.primary));
    String posted = CareSession.awaitPost(server, "persons/C1/relay");
    assertTrue(posted, posted.contains(Base64.getEncoder().encodeToString(audio)));
  }
}
