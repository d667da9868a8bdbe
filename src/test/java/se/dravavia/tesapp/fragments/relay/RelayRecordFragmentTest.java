package se.dravavia.tesapp.fragments.relay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.dravavia.tesapp.testing.CareSession.tap;
import static se.dravavia.tesapp.testing.TestApp.await;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.VisitActivity;
import se.dravavia.tesapp.testing.CareSession;
import se.dravavia.tesapp.testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class RelayRecordFragmentTest {

  @Rule public final TestApp.Server server = new TestApp.Server(CareSession.DATA);

  @Test
  public void waitingRelayPlayedAndAcknowledgedThenANewOneRecordedAndSent() throws Exception {
    CareSession.login();
    VisitActivity activity = CareSession.openPlannedVisit(1); // Karin Svensson's morning visit
    await("the waiting relay", () -> activity.findViewById(R.id.relay).isShown());
    List<ShadowMediaPlayer> players = new ArrayList<>();
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    tap(activity.findViewById(R.id.relay));
    await("the playback dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.play_button) != null);
    Dialog playback = ShadowDialog.getLatestDialog();
    await("the play button", () -> playback.findViewById(R.id.play_button).isShown());
    tap(playback.findViewById(R.id.play_button));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // TestApp.device: any audio plays a second
    tap(playback.findViewById(R.id.ack_button));
    CareSession.awaitPost(server.get(), "relays/501/ack");
    await("no relay waiting any more", () -> !activity.findViewById(R.id.relay).isShown());
    await("the closed playback's players released",
        () -> players.stream().allMatch(player -> player.getState() == ShadowMediaPlayer.State.END));

    tap(activity.findViewById(R.id.record_relay));
    await("the record dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.record_button) != null);
    Dialog record = ShadowDialog.getLatestDialog();
    tap(record.findViewById(R.id.record_button));
    byte[] audio = {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3};
    Files.write(new File(Environment.getExternalStorageDirectory(), "relay_record.3gp").toPath(), audio); // the microphone's take
    tap(record.findViewById(R.id.record_button));
    tap(record.findViewById(R.id.play_button));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    tap(record.findViewById(R.id.primary));
    String posted = CareSession.awaitPost(server.get(), "persons/C1/relay");
    assertTrue(posted, posted.contains(Base64.getEncoder().encodeToString(audio)));
  }
}
