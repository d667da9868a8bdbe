package se.dravavia.tesapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.LoginActivity;
import se.dravavia.tesapp.background.services.AppGcmListenerService;
import se.dravavia.tesapp.background.services.BeaconService;
import standin.server.StandinServer;

/** What a user does on the screens in a test: log in, type, tap, wait (bounded) for the screen to change. */
public final class Screens {

  /**
   * The screens' server data (src/test/resources/screens1/data.json): DM80 16.0, anna/anna123 (token
   * anna-token, departments D1 and D2) and bo/bo123 in D1, person C1, message M1 to anna.
   */
  public static final File DATA = new File("src/test/resources/screens1/data.json");

  private Screens() {
  }

  /**
   * What a device gives an app before it starts: the restrictions bundle, an Android id, the app's
   * own BeaconService to the screens that bind it, and a media player that plays any sound.
   */
  public static void device() {
    TestApp.deviceRestrictions();
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    Application app = RuntimeEnvironment.getApplication();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
        Robolectric.buildService(BeaconService.class).create().get().onBind(null));
  }

  /**
   * Logs in on the login screen as the user does: name, password, the first department, past the
   * password expiry warning. Returns the start of the screen the app goes on to.
   */
  public static Intent logIn(String user, String password) throws Exception {
    Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    type(login, R.id.username, user);
    type(login, R.id.password, password);
    tap(login, R.id.login);
    await("department choice", () -> dialogWith(R.id.list) != null);
    ((ListView) dialogWith(R.id.list).findViewById(R.id.list)).performItemClick(null, 0, 0);
    idle();
    tap(dialogWith(R.id.cancel), R.id.cancel);
    return nextStarted(login);
  }

  /** Hands the pushes the server has queued to the app's push service, as Firebase would. */
  public static void deliverPushes(StandinServer server) {
    for (Map<String, String> push : server.takePushes()) {
      Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
      push.forEach(intent::putExtra);
      Robolectric.buildService(AppGcmListenerService.class, intent).create().startCommand(0, 1);
    }
  }

  /** Posts JSON to the server as someone else would (a colleague's app, the alarm system). */
  public static void post(StandinServer server, String path, String json) throws IOException {
    HttpURLConnection post = (HttpURLConnection) new URL("https://127.0.0.1:" + server.port() + "/" + path).openConnection();
    post.setRequestMethod("POST");
    post.setDoOutput(true);
    try (OutputStream out = post.getOutputStream()) {
      out.write(json.getBytes(StandardCharsets.UTF_8));
    }
    if (post.getResponseCode() != 200) {
      throw new AssertionError(path + " answered " + post.getResponseCode());
    }
  }

  /** What the server answers a GET of the path, with a user's session token (DATA gives anna "anna-token"). */
  public static JsonElement get(StandinServer server, String token, String path) throws IOException {
    URLConnection connection = new URL("https://127.0.0.1:" + server.port() + "/" + path).openConnection();
    if (token != null) {
      connection.setRequestProperty("Authorization", token);
    }
    try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
      return JsonParser.parseReader(in);
    }
  }

  /** The body of the last request the app sent (not a GET) on the path; fails if it sent none. */
  public static JsonObject sent(StandinServer server, String path) throws IOException {
    JsonObject last = null;
    for (JsonElement request : get(server, null, "standin/posted").getAsJsonArray()) {
      if (path.equals(request.getAsJsonObject().get("path").getAsString())) {
        last = request.getAsJsonObject().getAsJsonObject("body");
      }
    }
    if (last == null) {
      throw new AssertionError("the app sent nothing to " + path);
    }
    return last;
  }

  public interface Condition {
    boolean holds() throws Exception;
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Idles the main looper until the condition holds; fails after 20 s. */
  public static void await(String what, Condition condition) throws Exception {
    long end = System.currentTimeMillis() + 20_000;
    idle();
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("not within 20 s: " + what);
      }
      Thread.sleep(20);
      idle();
    }
  }

  public static void type(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }

  public static void tap(Activity activity, int id) {
    tap(activity.findViewById(id));
  }

  public static void tap(View view, int id) {
    tap(view.findViewById(id));
  }

  public static void tap(Dialog dialog, int id) {
    tap(dialog.findViewById(id));
  }

  private static void tap(View view) {
    view.performClick();
    idle();
  }

  public static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  public static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  public static String text(Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  /** The text of the last toast shown (the app's Toaster puts it in R.id.text of its view). */
  public static String toast() {
    Toast toast = ShadowToast.getLatestToast();
    return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
  }

  /** The newest dialog on screen that shows the view id (e.g. a MasterDialog's R.id.list), or null. */
  public static Dialog dialogWith(int id) {
    List<Dialog> dialogs = ShadowDialog.getShownDialogs();
    for (int i = dialogs.size() - 1; i >= 0; i--) {
      View view = dialogs.get(i).findViewById(id);
      if (dialogs.get(i).isShowing() && view != null && view.isShown()) {
        return dialogs.get(i);
      }
    }
    return null;
  }

  /** The next activity the screen started, passing over the system's permission requests. */
  public static Intent nextStarted(Activity activity) {
    Intent intent;
    do {
      intent = shadowOf(activity).getNextStartedActivity();
    } while (intent != null && intent.getComponent() == null);
    return intent;
  }

  /** The fragment the activity shows in its fragment_container. */
  public static Fragment shown(Activity activity) {
    return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
  }
}
