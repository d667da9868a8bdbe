package se.dravavia.tesapp.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.tesrest.error.ApiError;

/** A user's session as the login screen makes it: LoginManager.login, then the department choice. */
public final class Session {

  private Session() {
  }

  /** Waits up to 10 s for done (an exception counts as not yet), running the main looper meanwhile. */
  public static void await(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 10_000;
    while (!holds(done) && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  private static boolean holds(BooleanSupplier done) {
    try {
      return done.getAsBoolean();
    } catch (RuntimeException notYet) {
      return false;
    }
  }

  /** Logs in through LoginManager and returns what its listener heard: "ok", "api:<name>", "failed", ... */
  public static String login(String username, String password) {
    List<String> heard = new ArrayList<>();
    TESApp.getComponent().getLoginService().login(username, password, null, null, new LoginManager.LoginListener() {
      @Override public void onLoginSucceeded() { heard.add("ok"); }
      @Override public void onApiError(ApiError error) { heard.add("api:" + error.name); }
      @Override public void onTimeout() { heard.add("timeout"); }
      @Override public void onLoginFailed() { heard.add("failed"); }
      @Override public void onInvalidUrl() { heard.add("invalid url"); }
      @Override public void onUnknownHost() { heard.add("unknown host"); }
      @Override public void onNotConnected() { heard.add("not connected"); }
    });
    await(() -> !heard.isEmpty());
    return heard.get(0);
  }

  /** Logs in and chooses the department as the login screen does once the departments are stored. */
  public static void start(String username, String password, String departmentGuid) {
    assertTrue(login(username, password).equals("ok"));
    await(() -> TESApp.getComponent().getDataManager().getDepartments().size() > 0);
    LoginManager loginManager = TESApp.getComponent().getLoginService();
    loginManager.setDepartment(loginManager.dataManager.getDepartment(departmentGuid));
  }
}
