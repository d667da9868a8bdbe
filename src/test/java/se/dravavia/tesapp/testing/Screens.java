package se.dravavia.tesapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.widget.TextView;

import se.dravavia.dm80app.R;

/** What a user does on a screen in a test: type, tap, wait (bounded) for the screen to change. */
public final class Screens {

  private Screens() {
  }

  /**
   * What a device gives an app before it starts: the restrictions bundle, an Android id, and the
   * app's own BeaconService to the screens that bind it, and a media player that plays any sound.
   */
  public static void device() {
    TestApp.deviceRestrictions();
    org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
        source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
    android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
    android.provider.Settings.Secure.putString(app.getContentResolver(),
        android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    Class<se.dravavia.tesapp.background.services.BeaconService> beacons =
        se.dravavia.tesapp.background.services.BeaconService.class;
    shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, beacons),
        org.robolectric.Robolectric.buildService(beacons).create().get().onBind(null));
  }

  /**
   * This area's server data (src/test/resources/screens1/data.json): DM80 16.0, anna/anna123 (token
   * anna-token, departments D1 and D2) and bo/bo123 in D1, person C1, message M1 to anna.
   */
  public static final java.io.File DATA = new java.io.File("src/test/resources/screens1/data.json");

  /**
   * Logs in on the login screen as the user does: name, password, the first department, past the
   * password expiry warning. Returns the start of the screen the app goes on to.
   */
  public static android.content.Intent logIn(String user, String password) throws Exception {
    Activity login = org.robolectric.Robolectric.buildActivity(
        se.dravavia.tesapp.activities.LoginActivity.class).setup().get();
    type(login, R.id.username, user);
    type(login, R.id.password, password);
    tap(login, R.id.login);
    await("department choice", () -> dialogWith(R.id.list) != null);
    ((android.widget.ListView) dialogWith(R.id.list).findViewById(R.id.list)).performItemClick(null, 0, 0);
    idle();
    dialogWith(R.id.cancel).findViewById(R.id.cancel).performClick();
    idle();
    return nextStarted(login);
  }

  /** Hands the pushes the server has queued to the app's push service, as Firebase would. */
  public static void deliverPushes(standin.server.StandinServer server) {
    for (java.util.Map<String, String> push : server.takePushes()) {
      android.content.Intent intent = new android.content.Intent("com.google.firebase.MESSAGING_EVENT");
      push.forEach(intent::putExtra);
      org.robolectric.Robolectric.buildService(
          se.dravavia.tesapp.background.services.AppGcmListenerService.class, intent).create().startCommand(0, 1);
    }
  }

  /** What the app has sent the server so far (the stand-in's list of non-GET requests, oldest first). */
  public static com.google.gson.JsonArray posted(standin.server.StandinServer server) throws java.io.IOException {
    return get(server, null, "standin/posted").getAsJsonArray();
  }

  /** What the server answers a GET of the path, with a user's session token (DATA gives anna "anna-token"). */
  public static com.google.gson.JsonElement get(standin.server.StandinServer server, String token, String path)
      throws java.io.IOException {
    java.net.URLConnection connection = new java.net.URL("https://127.0.0.1:" + server.port() + "/" + path).openConnection();
    if (token != null) {
      connection.setRequestProperty("Authorization", token);
    }
    try (java.io.Reader in = new java.io.InputStreamReader(connection.getInputStream(), java.nio.charset.StandardCharsets.UTF_8)) {
      return com.google.gson.JsonParser.parseReader(in);
    }
  }

  /** The body of the last request the app sent the server on the path; fails if it sent none. */
  public static com.google.gson.JsonObject sent(standin.server.StandinServer server, String path)
      throws java.io.IOException {
    com.google.gson.JsonObject last = null;
    for (com.google.gson.JsonElement request : posted(server)) {
      if (path.equals(request.getAsJsonObject().get("path").getAsString())) {
        last = request.getAsJsonObject().getAsJsonObject("body");
      }
    }
    if (last == null) {
      throw new AssertionError("the app sent nothing to " + path);
    }
    return last;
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
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { System.out.println("THREAD " + e.getKey().getName()); for (StackTraceElement el : e.getValue()) System.out.println("    " + el); }
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) System.out.println("DIALOG " + d.isShowing() + " " + d);
        throw new AssertionError("not within 20 s: " + what);
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new AssertionError(e);
      }
      idle();
    }
  }

  public interface Condition {
    boolean holds() throws Exception;
  }

  public static void type(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }

  public static void tap(Activity activity, int id) {
    activity.findViewById(id).performClick();
    idle();
  }

  public static void tap(android.view.View view, int id) {
    view.findViewById(id).performClick();
    idle();
  }

  public static void tap(android.app.Dialog dialog, int id) {
    dialog.findViewById(id).performClick();
    idle();
  }

  public static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  public static String text(android.app.Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  /** The text of the last toast shown (the app's Toaster puts it in R.id.text of its view). */
  public static String toast() {
    android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
    return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
  }

  /** The newest dialog on screen that shows the view id (e.g. a MasterDialog's R.id.list), or null. */
  public static android.app.Dialog dialogWith(int id) {
    java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
    for (int i = dialogs.size() - 1; i >= 0; i--) {
      android.view.View view = dialogs.get(i).findViewById(id);
      if (dialogs.get(i).isShowing() && view != null && view.isShown()) {
        return dialogs.get(i);
      }
    }
    return null;
  }

  /** The next activity the screen started, passing over the system's permission requests. */
  public static android.content.Intent nextStarted(Activity activity) {
    android.content.Intent intent;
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
