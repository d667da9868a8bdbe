package se.dravavia.tesapp.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.activities.VisitActivity;
import se.dravavia.tesapp.background.services.BeaconService;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.tesrest.error.ApiError;
import standin.server.StandinServer;

/** A user logged in through the app's LoginManager against the server stand-in, with a department chosen and loaded. */
public final class CareSession {

  /** One department D1 with three persons (one without lock, one with a low battery lock), visits and an activity. */
  public static final File DATA = new File("src/test/resources/care/care-data.json");

  private CareSession() {
  }

  /** Starts the server on DATA, logs in as anna and chooses department D1, as the login screen does. */
  public static StandinServer login() throws IOException {
    TestApp.deviceRestrictions();
    // a device gives every app an ANDROID_ID; Robolectric's is unset
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    StandinServer server = TestApp.server(DATA);
    LoginManager login = TESApp.getComponent().getLoginService();
    AtomicReference<String> result = new AtomicReference<>();
    login.login("anna", "anna123", "None", null, new LoginManager.LoginListener() {
      @Override public void onLoginSucceeded() { result.set("ok"); }
      @Override public void onApiError(ApiError error) { result.set("api " + error.name); }
      @Override public void onTimeout() { result.set("timeout"); }
      @Override public void onLoginFailed() { result.set("failed"); }
      @Override public void onInvalidUrl() { result.set("url"); }
      @Override public void onUnknownHost() { result.set("host"); }
      @Override public void onNotConnected() { result.set("not connected"); }
    });
    DataManager store = TESApp.getComponent().getDataManager();
    waitFor(() -> result.get() != null && store.isUsable() && store.getDepartment("D1") != null);
    assertTrue("login: " + result.get(), "ok".equals(result.get()));
    login.setDepartment(store.getDepartment("D1"));
    waitFor(() -> !store.getCurrentDepartment().getPersons().isEmpty());
    // the screens bind the app's own beacon service, as the platform does on a phone
    Application app = RuntimeEnvironment.getApplication();
    BeaconService beacon = Robolectric.buildService(BeaconService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
        beacon.onBind(new Intent(app, BeaconService.class)));
    return server;
  }

  /** On the main screen taps the person in list row row and picks their first planned visit; the visit screen that opens. */
  public static VisitActivity openPlannedVisit(int row) {
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ownTimeline(main); // the day's schedule is in
    find(main.getWindow().getDecorView(), R.id.view_pager, ViewPager.class).setCurrentItem(0);
    ListView persons = find(main.getWindow().getDecorView(), R.id.list, ListView.class);
    waitFor(() -> persons.getAdapter() != null && persons.getAdapter().getCount() == 4);
    persons.performItemClick(null, row, row);
    ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
    Intent intent = shadowOf(main).getNextStartedActivity();
    return Robolectric.buildActivity(VisitActivity.class, intent).setup().get();
  }

  /** On the main screen opens the own timeline tab and waits for the day's seven rows. */
  public static RecyclerView ownTimeline(Activity main) {
    find(main.getWindow().getDecorView(), R.id.view_pager, ViewPager.class).setCurrentItem(1);
    RecyclerView list = find(main.getWindow().getDecorView(), R.id.list, RecyclerView.class);
    waitFor(() -> list.getAdapter().getItemCount() == 7);
    return list;
  }

  /** Waits until the app has posted to this path; all it has posted so far. */
  public static String awaitPost(StandinServer server, String path) {
    waitFor(() -> posted(server).contains("\"path\":\"" + path + "\""));
    return posted(server);
  }

  /** What the app has posted to the server so far (the stand-in's /standin/posted list, as JSON text). */
  public static String posted(StandinServer server) {
    try (InputStream in = new URL("https://127.0.0.1:" + server.port() + "/standin/posted").openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The text of the app's latest toast (its own toast layout), or null. */
  public static String toast() {
    Toast toast = ShadowToast.getLatestToast();
    return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
  }

  /** Taps a view as a user can: only one that is on screen. */
  public static void tap(View view) {
    assertTrue("not on screen: " + view, view.isShown());
    view.performClick();
  }

  /** Row position of a recycler list, made and bound by the list's adapter as on screen. */
  public static View row(RecyclerView list, int position) {
    RecyclerView.Adapter adapter = list.getAdapter();
    RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
    adapter.bindViewHolder(holder, position);
    return holder.itemView;
  }

  /** The first view under root with this id and type (pages of a pager may reuse ids), or null. */
  public static <T extends View> T find(View root, int id, Class<T> type) {
    if (root.getId() == id && type.isInstance(root)) {
      return type.cast(root);
    }
    if (root instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) root;
      for (int i = 0; i < group.getChildCount(); i++) {
        T found = find(group.getChildAt(i), id, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Idles the main looper until the condition holds; fails after 10 s. */
  public static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10_000;
    shadowOf(Looper.getMainLooper()).idle();
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting", System.currentTimeMillis() < end);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
