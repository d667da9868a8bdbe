package se.dravavia.tesapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.background.services.AppGcmListenerService;
import se.dravavia.tesapp.background.services.BeaconService;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.tesrest.NetworkReceiver;
import se.dravavia.tesapp.tesrest.error.ApiError;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import standin.server.StandinServer;

/**
 * What a test's app gets from around it: the device, the organisation's server (the stand-in on this
 * machine, with the app's settings pointed at it), a login through the app's LoginManager, pushes as
 * Firebase delivers them, and bounded waits on the main looper. The JDK's TLS, which the stand-in
 * speaks, needs Robolectric's Conscrypt off: src/test/resources/robolectric.properties sets that.
 */
public final class TestApp {

  public static final File SAMPLE_DATA = new File("stubs/standin/server/sample-data.json");

  private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
      "android.permission.CALL_PHONE", "android.permission.RECORD_AUDIO", "android.permission.RECEIVE_SMS",
      "android.permission.READ_SMS", "android.permission.SEND_SMS", "android.permission.WRITE_EXTERNAL_STORAGE",
      "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA",
      "android.permission.CHANGE_NETWORK_STATE"};

  private TestApp() {
  }

  /**
   * The device, set up by its user, before an activity starts: the restrictions bundle every device hands
   * an app (here empty), an Android id (the login sends it), the permissions the app asks for granted, a
   * media player that plays any sound for a second, and the app's own BeaconService for the screens that
   * bind it (the system would create it on the first bind).
   */
  public static void device() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE))
        .setApplicationRestrictions(new Bundle());
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    shadowOf(app).grantPermissions(PERMISSIONS);
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    BeaconService beacons = Robolectric.buildService(BeaconService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
        beacons.onBind(new Intent(app, BeaconService.class)));
  }

  /**
   * The device (device()) and the server stand-in on a free port of 127.0.0.1 with the data file, trusted,
   * with the app's settings pointed at it. The MMP host the app reports logins to (mmp.example) does not
   * resolve here: surefire's hosts file (src/test/resources/hosts) knows only localhost.
   */
  public static StandinServer server(File data) throws IOException {
    device();
    StandinServer server = StandinServer.start(data, 0);
    server.useAsJvmTrustStore();
    useServerAt(server.port());
    return server;
  }

  /** The data file with pieces of text replaced (from, to, from, to...), as a temporary file. */
  public static File dataWith(File base, String... fromTo) throws IOException {
    String text = Files.readString(base.toPath());
    for (int i = 0; i < fromTo.length; i += 2) {
      text = text.replace(fromTo[i], fromTo[i + 1]);
    }
    File data = File.createTempFile("data", ".json");
    data.deleteOnExit();
    Files.writeString(data.toPath(), text);
    return data;
  }

  /** The logout ends, on a background thread, with each connection's cleanup: it must not outlive the test's Android. */
  public static void awaitConnectionsCleanedUp() {
    await("the connections' cleanup", () -> shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
        .noneMatch(receiver -> receiver.broadcastReceiver instanceof NetworkReceiver));
  }

  /** Points the app's server settings at 127.0.0.1 and the port. */
  public static void useServerAt(int port) {
    TESApp.getComponent().getApplicationSettings().setConnectionSettings("Test phone", "0701234567",
        "127.0.0.1", port, Connection.Transport.DEFAULT, "127.0.0.1", port, Connection.Transport.DEFAULT);
  }

  /** server(data) for each test of a class, stopped after it: {@code @Rule public final Server server = ...}. */
  public static final class Server extends ExternalResource {
    private final File data;
    private StandinServer server;

    public Server(File data) {
      this.data = data;
    }

    @Override
    protected void before() throws IOException {
      server = server(data);
    }

    @Override
    protected void after() {
      server.stop();
    }

    public StandinServer get() {
      return server;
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

  /** What the server answers a GET of the path, with a user's session token or none (e.g. standin/posted). */
  public static JsonElement get(StandinServer server, String token, String path) {
    try {
      URLConnection connection = new URL("https://127.0.0.1:" + server.port() + "/" + path).openConnection();
      if (token != null) {
        connection.setRequestProperty("Authorization", token);
      }
      try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
        return JsonParser.parseReader(in);
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Logs in through the app's LoginManager as the login screen does; what its listener heard: "ok", "api:<name>", ... */
  public static String login(String username, String password) {
    List<String> heard = new ArrayList<>();
    TESApp.getComponent().getLoginService().login(username, password, "None", null, new LoginManager.LoginListener() {
      @Override public void onLoginSucceeded() { heard.add("ok"); }
      @Override public void onApiError(ApiError error) { heard.add("api:" + error.name); }
      @Override public void onTimeout() { heard.add("timeout"); }
      @Override public void onLoginFailed() { heard.add("failed"); }
      @Override public void onInvalidUrl() { heard.add("invalid url"); }
      @Override public void onUnknownHost() { heard.add("unknown host"); }
      @Override public void onNotConnected() { heard.add("not connected"); }
    });
    await("the login's answer", () -> !heard.isEmpty());
    return heard.get(0);
  }

  /** Logs in and, once the user's departments are stored, chooses the department as the department dialog does. */
  public static void login(String username, String password, String departmentGuid) {
    String heard = login(username, password);
    if (!heard.equals("ok")) {
      throw new AssertionError("login: " + heard);
    }
    LoginManager loginManager = TESApp.getComponent().getLoginService();
    await("the departments stored", () -> loginManager.dataManager.getDepartment(departmentGuid) != null);
    loginManager.setDepartment(loginManager.dataManager.getDepartment(departmentGuid));
  }

  /** A new alarm (the stand-in's AlarmDto fields) for Olof Nilsson (C2, code 1002) of SAMPLE_DATA's department D1. */
  public static JsonObject alarmForOlof(String alarmId) {
    JsonObject alarm = new JsonObject();
    alarm.addProperty("department", "D1");
    alarm.addProperty("personId", "C2");
    alarm.addProperty("alarmId", alarmId);
    alarm.addProperty("alarmCode", "1002");
    alarm.addProperty("alarmType", "Personal");
    alarm.addProperty("alarmTypeDescription", "Personal alarm");
    alarm.addProperty("priority", 1);
    alarm.addProperty("revokeTimeout", 60);
    return alarm;
  }

  /** Hands the pushes the server has queued to the app's push service, as Firebase does. */
  public static void deliverPushes(StandinServer server) {
    for (Map<String, String> data : server.takePushes()) {
      Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
      data.forEach(push::putExtra);
      Robolectric.buildService(AppGcmListenerService.class, push).create().startCommand(0, 1);
    }
  }

  /** Runs what the main looper has due. */
  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper for the given time, letting background threads answer meanwhile. */
  public static void idle(long millis) {
    long end = System.currentTimeMillis() + millis;
    idle();
    while (System.currentTimeMillis() < end) {
      sleep(10);
      idle();
    }
  }

  /**
   * Runs the main looper until the condition holds (an unchecked exception counts as not yet), for at
   * most 20 s; then fails, naming what did not happen.
   */
  public static void await(String what, BooleanSupplier condition) {
    await(what, condition, TestApp::idle);
  }

  /** As await(what, condition), with step for what runs between the looks (e.g. the main looper with its clock on). */
  public static void await(String what, BooleanSupplier condition, Runnable step) {
    long end = System.currentTimeMillis() + 20_000;
    step.run();
    while (!holds(condition)) {
      if (System.currentTimeMillis() > end) {
        if (!condition.getAsBoolean()) { // an exception it still throws fails the test
          throw new AssertionError("not within 20 s: " + what);
        }
        return;
      }
      sleep(20);
      step.run();
    }
  }

  private static boolean holds(BooleanSupplier condition) {
    try {
      return condition.getAsBoolean();
    } catch (RuntimeException notYet) {
      return false;
    }
  }

  /** Real time for the app's threads; an interrupt fails the test. */
  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }
}
