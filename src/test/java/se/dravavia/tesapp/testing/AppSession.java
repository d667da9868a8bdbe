package se.dravavia.tesapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.background.services.AppGcmListenerService;
import se.dravavia.tesapp.background.services.BeaconService;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.tesrest.error.ApiError;
import standin.server.StandinServer;

/**
 * A device set up by its user, and a session logged in the way the login screen does it.
 * Tests that use the server stand-in run with {@code @ConscryptMode(OFF)}: the stand-in's TLS is
 * the JDK's own, which breaks when Robolectric puts Conscrypt first among the JVM's providers.
 */
public final class AppSession {

  private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
      "android.permission.CALL_PHONE", "android.permission.RECORD_AUDIO", "android.permission.RECEIVE_SMS",
      "android.permission.READ_SMS", "android.permission.SEND_SMS", "android.permission.WRITE_EXTERNAL_STORAGE",
      "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA",
      "android.permission.CHANGE_NETWORK_STATE"};

  private AppSession() {
  }

  /**
   * The device: its restrictions bundle, an Android id, the permissions the app asks for granted,
   * a media player that plays any sound (a minute long), and the app's beacon service for the
   * screens that bind it (the system would create it on the first bind).
   * Background AsyncTasks are held: the only one a session starts is the MMP sender, which talks
   * to the address the code names (mmp.example), never to be called from here.
   */
  public static void device() {
    TestApp.deviceRestrictions();
    Application app = RuntimeEnvironment.getApplication();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    shadowOf(app).grantPermissions(PERMISSIONS);
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    ShadowPausedAsyncTask.overrideExecutor(task -> { });
    BeaconService beacons = Robolectric.buildService(BeaconService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
        beacons.onBind(new Intent(app, BeaconService.class)));
  }

  /** Logs in through the app's LoginManager and picks the department, as LoginPresenter does. */
  public static void login(String username, String password, String departmentGuid) {
    LoginManager loginManager = TESApp.getComponent().getLoginService();
    String[] result = new String[1];
    loginManager.login(username, password, "None", null, new Listener(result));
    waitUntil(() -> result[0] != null);
    if (!"ok".equals(result[0])) {
      throw new AssertionError("login failed: " + result[0]);
    }
    for (Department department : loginManager.dataManager.getDepartments()) {
      if (department.getId().equals(departmentGuid)) {
        loginManager.setDepartment(department);
        loginManager.subscribeColleagues();
      }
    }
    idle(1000);
  }

  /** A new alarm (the stand-in's AlarmDto fields) for Olof Nilsson (C2, code 1002) of department D1. */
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

  /** Hands the server's queued pushes to the app's push service, as Firebase delivers them. */
  public static void deliverPushes(StandinServer server) {
    for (Map<String, String> data : server.takePushes()) {
      Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
      data.forEach(push::putExtra);
      Robolectric.buildService(AppGcmListenerService.class, push).create().startCommand(0, 1);
    }
  }

  /** Runs the main looper until the condition holds, for at most 10 s. */
  public static void waitUntil(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("condition not met within 10 s");
      }
      idle(20);
    }
  }

  /** Runs the main looper for the given time, letting background threads answer. */
  public static void idle(long millis) {
    long end = System.currentTimeMillis() + millis;
    do {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    } while (System.currentTimeMillis() < end);
  }

  /** The texts of the visible text views (buttons too) under a view, in layout order. */
  public static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    if (view.getVisibility() != View.VISIBLE) {
      return texts;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return texts;
  }

  private static final class Listener implements LoginManager.LoginListener {
    private final String[] result;

    Listener(String[] result) {
      this.result = result;
    }

    @Override public void onLoginSucceeded() { result[0] = "ok"; }
    @Override public void onApiError(ApiError error) { result[0] = "api error " + error.name; }
    @Override public void onTimeout() { result[0] = "timeout"; }
    @Override public void onLoginFailed() { result[0] = "failed"; }
    @Override public void onInvalidUrl() { result[0] = "invalid url"; }
    @Override public void onUnknownHost() { result[0] = "unknown host"; }
    @Override public void onNotConnected() { result[0] = "not connected"; }
  }
}
