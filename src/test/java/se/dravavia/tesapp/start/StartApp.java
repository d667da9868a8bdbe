package se.dravavia.tesapp.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileSystemEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.LoginActivity;
import se.dravavia.tesapp.testing.Screens;
import se.dravavia.tesapp.testing.TestApp;
import standin.devices.AceLockDevice;
import standin.devices.BtLockDevice;
import standin.devices.GearLockDevice;
import standin.devices.StaffBeacon;
import standin.devices.StandinBluetooth;
import standin.devices.StandinBluetoothDeviceShadow;
import standin.phone.StandinMediaRecorder;
import standin.phone.StandinWebView;
import standin.server.StandinServer;

/**
 * Not a test: runs the app from its launcher against the server stand-in (the data file of -Ddata, else the
 * sample data) with a lock stand-in in range for each lock of the data file and a staff beacon, performs the
 * user steps of -Dsteps (';'-separated; the README lists them) and after each prints the screen's texts, the
 * toasts it showed and the new notifications, and saves target/start/step-NN.png. Services the app starts run
 * as Android runs them, and a finished activity's result goes to the one that started it.
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dsteps='tap:settings;back'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StandinBluetoothDeviceShadow.class, StartApp.ShownToasts.class,
    StandinWebView.class, StandinMediaRecorder.class})
public class StartApp {

  static final String DEFAULT_STEPS = "tap:settings;back;type:username=anna;type:password=anna123;tap:login;"
      + "wait:2000;tap:Home care North;wait:2000;tap:cancel;run:6000;push:Alarms;menu:alarm;tap:Karin Svensson";

  private final Application app = RuntimeEnvironment.getApplication();
  private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
  private final Map<Activity, IntentForResult> requests = new HashMap<>();
  private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
  private final Set<Notification> notified = new HashSet<>();
  private final PrintStream out = System.out;
  private File data;
  private StandinServer server;
  private ServerSocket relay;
  private FakeFtpServer ftp;
  private final Set<String> received = new HashSet<>();
  private final List<String> uploaded = new ArrayList<>();
  private NetworkInfo network;
  private boolean away; // after home: the app's screen stopped in the background
  private String unopened; // the notification tapped whose intent was cancelled
  private int alarms;
  private int starts;
  private int posts;

  @Test
  public void run() throws Exception {
    for (Handler handler : Logger.getLogger("").getHandlers()) {
      handler.setLevel(Level.WARNING); // the app's HTTP log
    }
    System.setOut(new PrintStream(OutputStream.nullOutputStream())); // the stand-in's request log
    File dir = new File("target/start");
    dir.mkdirs();
    data = new File(System.getProperty("data", TestApp.SAMPLE_DATA.getPath()));
    devices();
    server = TestApp.server(data);
    relay();
    TestApp.useServerAt(relay.getLocalPort());
    try {
      screens.push(Robolectric.buildActivity(LoginActivity.class).setup());
      TestApp.idle(500);
      follow();
      show(0, "start", dir);
      String[] steps = System.getProperty("steps", DEFAULT_STEPS).split(";");
      for (int i = 0; i < steps.length && !screens.isEmpty(); i++) {
        try {
          step(steps[i].trim());
        } catch (IllegalArgumentException cannot) { // a step the screen does not offer ends the run, once
          out.printf("step %02d %-28s cannot: %s%n", i + 1, steps[i].trim(), cannot.getMessage());
          break;
        }
        TestApp.idle(300);
        follow();
        show(i + 1, steps[i].trim(), dir);
      }
    } finally {
      server.stop();
      if (ftp != null) {
        ftp.stop();
      }
      System.setOut(out);
    }
  }

  /**
   * In range: a stand-in for each lock of the data file, of its kind (deviceType as LockScanner reads it) and with its key,
   * an ACE or BT lock reporting after an upgrade the version of the server's recommended image of its kind (the one the
   * app installs); a staff beacon.
   */
  private void devices() throws IOException {
    StandinBluetooth air = StandinBluetooth.install(app);
    try (Reader in = new FileReader(data, StandardCharsets.UTF_8)) {
      JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
      String[] ace = recommended(root, "recommendedAce"), bt = recommended(root, "recommendedBt"); // H_S_NEC_BC
      for (JsonElement element : root.has("locks") ? root.getAsJsonArray("locks") : List.<JsonElement>of()) {
        JsonObject lock = element.getAsJsonObject();
        String address = lock.get("deviceAddress").getAsString();
        int type = lock.get("deviceType").getAsInt();
        String key = lock.has("tbdn") ? lock.getAsJsonObject("tbdn").get("tbdnk").getAsString() : "";
        if (type < 5) {
          BtLockDevice device = new BtLockDevice(address, key);
          device.versionAfterUpgrade = bt == null ? null
              : Arrays.stream(bt[2].substring(3).split("\\.")).mapToInt(Integer::parseInt).toArray();
          air.add(device);
        } else if (type <= 10) {
          AceLockDevice device = new AceLockDevice(address, key);
          device.firmwareAfterUpgrade = ace == null ? null : ace[0].substring(1) + ":" + ace[1].substring(1);
          device.necAfterUpgrade = ace == null ? null : ace[2].substring(3);
          air.add(device);
        } else {
          air.add(new GearLockDevice(address, HexFormat.of().parseHex(new String(Base64.getDecoder().decode(key),
              StandardCharsets.ISO_8859_1).replaceFirst("(?s).*\n", "").trim())));
        }
      }
    }
    air.add(new StaffBeacon("C0:11:22:33:44:01", "4711"));
    air.startAdvertising();
  }

  /** The parts of the server's recommended firmware version (H.._S.._NEC.._BC..) under that key, or null. */
  private static String[] recommended(JsonObject root, String key) {
    JsonObject server = root.getAsJsonObject("server");
    return server == null || !server.has(key) ? null : server.get(key).getAsString().split("_");
  }

  private void step(String step) throws Exception {
    String kind = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
    String arg = step.substring(kind.length()).replaceFirst("^:", "");
    if (away && !List.of("wait", "run", "push", "offline", "online", "notify").contains(kind)) { // the user comes back to the app
      screens.peek().restart().resume();
      away = false;
    }
    Dialog dialog = dialog();
    switch (kind) {
      case "home": // the Home button: the app's screen goes to the background
        screens.peek().pause().stop();
        away = true;
        break;
      case "tap":
        tap(find(root(), arg));
        break;
      case "press": // ID-NAME, or ID-NAME@TEXT for the one in the list row that shows TEXT
        String[] target = arg.split("@", 2);
        find(target.length > 1 ? row(find(root(), target[1]), target[1]) : root(), target[0]).performClick();
        break;
      case "type":
        ((TextView) find(root(), arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
        break;
      case "back":
        if (dialog != null) {
          dialog.onBackPressed();
        } else {
          screens.peek().get().onBackPressed();
        }
        break;
      case "nav":
        Toolbar bar = toolbar();
        settle(() -> first(bar, view -> view instanceof ImageButton && ((ImageButton) view).getDrawable() == bar.getNavigationIcon())
            .performClick());
        break;
      case "menu":
        Menu menu = toolbar().getMenu();
        MenuItem item = menu.findItem(app.getResources().getIdentifier(arg, "id", "se.dravavia.dm80app"));
        if (item == null || !item.isVisible()) {
          throw new IllegalArgumentException("no menu item '" + arg + "'");
        } else if (item.getActionView() != null) {
          item.getActionView().performClick();
        } else {
          menu.performIdentifierAction(item.getItemId(), 0);
        }
        break;
      case "notify":
        notification(arg);
        break;
      case "wait":
        TestApp.idle(Long.parseLong(arg));
        break;
      case "run": // the alarms the app set with AlarmManager fire when due, and the services they start run
        ShadowAlarmManager timers = shadowOf(app.getSystemService(AlarmManager.class));
        for (long last = System.currentTimeMillis(), end = last + Long.parseLong(arg); last < end; ) {
          TestApp.sleep(10);
          long now = System.currentTimeMillis();
          shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
          last = now;
          for (ScheduledAlarm due; (due = timers.peekNextScheduledAlarm()) != null
              && due.getTriggerAtMs() <= SystemClock.elapsedRealtime(); ) {
            timers.fireAlarm(due);
          }
          follow();
        }
        break;
      case "offline": // a lost network: the server out of reach, the phone without network
        network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        relay.close(); // the stand-in answers each request on a connection of its own, so no link stays open
        network(null);
        break;
      case "online":
        relay();
        network(network);
        break;
      case "push":
        if (arg.equals("Alarms")) {
          server.addAlarm(TestApp.alarmForOlof("S" + ++alarms));
        } else if (arg.equals("ChatMassage")) {
          TestApp.post(server, "standin/chat", "{\"fromPersonnelId\": \"P2\", \"toPersonnelId\": \""
              + TESApp.getComponent().getLoginState().getPersonnelId() + "\", \"messageBody\": \"Can you take Karin's alarm?\"}");
        } else {
          server.push(push(arg));
        }
        TestApp.deliverPushes(server);
        TestApp.idle(1000);
        if (arg.startsWith("Disable_Log")) {
          awaitUpload();
        }
        break;
      case "nfc": // a tag held to the phone: the screen on top gets it as the NFC foreground dispatch hands it
        byte[] id = HexFormat.of().parseHex(arg);
        screens.peek().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
            .setClass(app, screens.peek().get().getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0L))
            .putExtra(NfcAdapter.EXTRA_ID, id));
        break;
      case "swipe":
        swipe(row(find(root(), arg), arg));
        break;
      case "pull":
        pull();
        break;
      case "scan": // \n in the code is a line break
        scan(arg.replace("\\n", "\n"));
        break;
      case "launch":
        launch(arg);
        break;
      default:
        throw new IllegalArgumentException("unknown step " + step);
    }
  }

  /** Carries the app's connections to the server stand-in (on the same port again after offline closed it). */
  private void relay() throws IOException {
    relay = new ServerSocket(relay == null ? 0 : relay.getLocalPort(), 50, InetAddress.getLoopbackAddress());
    ServerSocket listening = relay;
    daemon(() -> {
      try {
        while (true) {
          Socket fromApp = listening.accept();
          Socket toServer = new Socket(InetAddress.getLoopbackAddress(), server.port());
          daemon(() -> pipe(fromApp, toServer));
          daemon(() -> pipe(toServer, fromApp));
        }
      } catch (IOException closed) {
        // offline
      }
    });
  }

  private static void pipe(Socket from, Socket to) {
    try (from; to) {
      from.getInputStream().transferTo(to.getOutputStream());
    } catch (IOException cut) {
      // the other side closed the link
    }
  }

  private static void daemon(Runnable run) {
    Thread thread = new Thread(run, "start-relay");
    thread.setDaemon(true);
    thread.start();
  }

  /** The phone's network as the app sees it (the active network and the broadcast of its change). */
  private void network(NetworkInfo active) {
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(active);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, active == null));
  }

  /**
   * Taps the posted notification whose title or text holds the text, as the user does in the notification shade: its
   * intent reaches the app (follow() then brings a stopped screen back), or, cancelled, opens nothing.
   */
  private void notification(String text) throws Exception {
    NotificationManager manager = app.getSystemService(NotificationManager.class);
    for (StatusBarNotification posted : manager.getActiveNotifications()) {
      if (describe(posted.getNotification()).contains(text)) {
        try {
          posted.getNotification().contentIntent.send();
        } catch (PendingIntent.CanceledException canceled) { // a newer notification's equal intent replaced it
          unopened = text;
        }
        if ((posted.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
          manager.cancel(posted.getTag(), posted.getId());
        }
        return;
      }
    }
    throw new IllegalArgumentException("no notification '" + text + "'");
  }

  /**
   * The data of the push TYPE,KEY=VALUE,...: the keys the app's push service reads, as the organisation's server
   * sends them. Left out, RevokeAlarm's extraData is the newest alarm of push:Alarms, MultipleUsersLoggedIn's the
   * phone's number and Disable_Log's log the settings of the runner's FTP server.
   */
  private Map<String, String> push(String arg) {
    String[] keys = arg.split(",(?=\\w+=)");
    Map<String, String> push = new HashMap<>(Map.of("message", keys[0]));
    if (keys[0].equals("RevokeAlarm") && alarms > 0) {
      push.put("extraData", "S" + alarms);
    } else if (keys[0].equals("MultipleUsersLoggedIn")) {
      push.put("extraData", TESApp.getComponent().getApplicationSettings().getPhoneNumber());
    } else if (keys[0].equals("Disable_Log")) {
      push.put("log", "{\"host\": \"127.0.0.1\", \"port\": \"" + ftp().getServerControlPort()
          + "\", \"username\": \"tes\", \"password\": \"tes123\", \"folder\": \"/logs\"}");
    }
    for (int i = 1; i < keys.length; i++) {
      push.put(keys[i].substring(0, keys[i].indexOf('=')), keys[i].substring(keys[i].indexOf('=') + 1));
    }
    return push;
  }

  /** The FTP server on 127.0.0.1 that receives the app's log upload (user tes, password tes123, folder /logs). */
  private FakeFtpServer ftp() {
    if (ftp == null) {
      ftp = new FakeFtpServer() {
        {
          serverSocketFactory = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }
      };
      ftp.setServerControlPort(0);
      ftp.addUserAccount(new UserAccount("tes", "tes123", "/"));
      UnixFakeFileSystem files = new UnixFakeFileSystem();
      files.add(new DirectoryEntry("/logs"));
      ftp.setFileSystem(files);
      ftp.start();
      while (!ftp.isStarted()) {
        TestApp.sleep(10);
      }
    }
    return ftp;
  }

  /** Lets the upload that follows the push run (a background task) until the FTP server has a new file, 5 s at most. */
  private void awaitUpload() {
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && uploaded.isEmpty(); ) {
      TestApp.idle(100);
      for (Object file : ftp().getFileSystem().listFiles("/logs")) {
        FileSystemEntry entry = (FileSystemEntry) file;
        if (received.add(entry.getPath())) {
          uploaded.add(entry.getPath() + " (" + entry.getSize() + " bytes)");
        }
      }
    }
  }

  /** Does what opens or closes the drawer and lets its slide run to the end, frame by frame as the screen draws it. */
  private void settle(Runnable action) {
    DrawerLayout drawer = (DrawerLayout) first(screens.peek().get().getWindow().getDecorView(), view -> view instanceof DrawerLayout);
    int[] state = {DrawerLayout.STATE_IDLE};
    DrawerLayout.DrawerListener listener = new DrawerLayout.SimpleDrawerListener() {
      @Override
      public void onDrawerStateChanged(int newState) {
        state[0] = newState;
      }
    };
    if (drawer != null) {
      drawer.addDrawerListener(listener);
    }
    action.run();
    View screen = screens.peek().get().getWindow().getDecorView();
    Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
    for (int frame = 0; state[0] != DrawerLayout.STATE_IDLE && frame < 100; frame++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      screen.draw(canvas);
    }
    if (drawer != null) {
      drawer.removeDrawerListener(listener);
    }
  }

  private static String describe(Notification notification) {
    return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
        + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
  }

  /**
   * Runs the services the app started, opens the activities it started and drops the ones it finished,
   * handing a finished one's result to the screen below when it was started for one. As Android does, an intent
   * with FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK closes all screens; one with FLAG_ACTIVITY_CLEAR_TOP
   * whose target is open closes the screens above it, and the target too unless it is single top (the flag or the
   * manifest's launchMode), which gets the intent in onNewIntent, as does a single top target already on top; only
   * the bottom screen is the task's root.
   */
  private void follow() throws Exception {
    ActivityController<? extends Activity> renewed = null; // the open screen that gets a started intent in onNewIntent
    Intent renewal = null;
    for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
      ResolveInfo service = app.getPackageManager().resolveService(start, 0);
      if (service != null) {
        Class<? extends Service> type = Class.forName(service.serviceInfo.name).asSubclass(Service.class);
        Intent intent = start;
        services.computeIfAbsent(type, t -> Robolectric.buildService(type, intent).create())
            .withIntent(start).startCommand(0, ++starts);
      }
    }
    for (IntentForResult next; !screens.isEmpty()
        && (next = shadowOf(screens.peek().get()).getNextStartedActivityForResult()) != null; ) {
      Class<?> target = next.intent.getComponent() == null ? null : Class.forName(next.intent.getComponent().getClassName());
      if (target != null && Activity.class.isAssignableFrom(target)) {
        Class<? extends Activity> type = target.asSubclass(Activity.class);
        Intent intent = next.intent;
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        boolean clearTask = (intent.getFlags() & newTask) == newTask;
        ActivityController<? extends Activity> open = clearTask ? null : screens.stream()
            .filter(screen -> !screen.get().isFinishing() && screen.get().getClass() == type).findFirst().orElse(null);
        boolean clearTop = open != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
            || app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        for (ActivityController<? extends Activity> screen : screens) {
          if (!clearTask && (!clearTop || screen == open)) {
            break;
          }
          screen.get().finish();
        }
        if (open != null && singleTop && (clearTop || screens.stream().filter(screen -> !screen.get().isFinishing())
            .findFirst().get() == open)) {
          renewed = open;
          renewal = intent;
        } else {
          if (clearTop) {
            open.get().finish();
          }
          open(() -> Robolectric.buildActivity(type, intent).setup());
          requests.put(screens.peek().get(), next);
          TestApp.idle(500);
        }
      }
    }
    // as Android closes screens: a closing top one is paused, the one below it shows again (its result first),
    // then the closing ones are stopped and destroyed
    List<ActivityController<? extends Activity>> stack = new ArrayList<>(screens);
    boolean uncovers = !away && !stack.isEmpty() && stack.get(0).get().isFinishing();
    if (uncovers) {
      stack.get(0).pause();
    }
    screens.removeIf(screen -> screen.get().isFinishing());
    if (uncovers && !screens.isEmpty()) {
      screens.peek().restart();
    }
    for (int i = 0; i < stack.size(); i++) {
      Activity activity = stack.get(i).get();
      IntentForResult request = activity.isFinishing() ? requests.remove(activity) : null;
      if (request != null && request.requestCode >= 0 && i + 1 < stack.size()) {
        shadowOf(stack.get(i + 1).get()).receiveResult(request.intent, shadowOf(activity).getResultCode(),
            shadowOf(activity).getResultIntent());
      }
    }
    boolean back = renewed != null && away; // the intent brings the app back: its stopped screen starts, then gets it
    if (back) {
      renewed.restart();
      away = false;
    }
    if (renewed != null) {
      renewed.newIntent(renewal);
    }
    if ((uncovers || back) && !screens.isEmpty()) {
      screens.peek().resume();
    }
    for (ActivityController<? extends Activity> screen : stack) {
      if (screen.get().isFinishing()) {
        (uncovers && screen == stack.get(0) ? screen.stop() : screen).destroy();
      }
    }
    screens.forEach(screen -> shadowOf(screen.get()).setIsTaskRoot(screen == screens.peekLast()));
    if (renewed != null) {
      TestApp.idle(500);
    }
  }

  /** A new screen on top, as Android opens it: the one below is paused before it is created and stopped once it shows. */
  private void open(Supplier<ActivityController<? extends Activity>> start) {
    ActivityController<? extends Activity> below = away ? null : screens.peek();
    if (below != null) {
      below.pause();
    }
    screens.push(start.get());
    if (below != null) {
      below.stop();
    }
    away = false;
  }

  /** The newest dialog still showing (a time picker that closed over another dialog leaves that one on top). */
  private Dialog dialog() {
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    for (int i = shown.size() - 1; i >= 0; i--) {
      if (shown.get(i).isShowing()) {
        return shown.get(i);
      }
    }
    return null;
  }

  private View root() {
    Dialog dialog = dialog();
    return dialog != null ? dialog.getWindow().getDecorView() : screens.peek().get().getWindow().getDecorView();
  }

  private View find(View root, String name) {
    for (String pkg : new String[] {"se.dravavia.dm80app", "android"}) {
      int id = app.getResources().getIdentifier(name, "id", pkg);
      View view = id == 0 ? null : root.findViewById(id);
      if (view != null && view.isShown()) {
        return view;
      }
    }
    View byText = first(root, view -> view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(name));
    if (byText == null) {
      throw new IllegalArgumentException("no view '" + name + "' on " + Screens.texts(root));
    }
    return byText;
  }

  /** The first shown view under view (itself included) that passes the test, or null. */
  private static View first(View view, Predicate<View> test) {
    if (view.isShown() && test.test(view)) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = first(((ViewGroup) view).getChildAt(i), test);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private Toolbar toolbar() {
    Toolbar bar = (Toolbar) first(screens.peek().get().getWindow().getDecorView(), view -> view instanceof Toolbar);
    if (bar == null) {
      throw new IllegalArgumentException("no toolbar on " + screens.peek().get().getClass().getSimpleName());
    }
    return bar;
  }

  private static View row(View view, String text) {
    while (!(view.getParent() instanceof AdapterView || view.getParent() instanceof RecyclerView)) {
      if (!(view.getParent() instanceof View)) {
        throw new IllegalArgumentException("'" + text + "' is not in a list row");
      }
      view = (View) view.getParent();
    }
    return view;
  }

  /**
   * A tap selects a list row; elsewhere (a RecyclerView row too, or a list's header or footer that is not selectable,
   * like the drawer's) it clicks the nearest clickable view, as a touch does.
   */
  private static void tap(View view) {
    for (View item = view; item.getParent() instanceof View; item = (View) item.getParent()) {
      if (item.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        int position = list.getPositionForView(item);
        if (list instanceof ListView && !((ListView) list).getAdapter().isEnabled(position)) {
          break;
        }
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        return;
      }
    }
    View clicked = view;
    for (View item = view; item.getParent() instanceof View; item = (View) item.getParent()) {
      if (item.isClickable()) {
        clicked = item;
        break;
      }
    }
    clicked.performClick();
  }

  /** A finger's left swipe across the row: down near its right edge, moves to near its left edge over 100 ms, up. */
  private void swipe(View row) {
    int[] at = new int[2];
    row.getLocationInWindow(at);
    float y = at[1] + row.getHeight() / 2f;
    long down = SystemClock.uptimeMillis();
    for (int i = 0; i <= 11; i++) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      float x = at[0] + row.getWidth() * (0.9f - 0.08f * Math.min(i, 10));
      MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
      row.getRootView().dispatchTouchEvent(event);
      event.recycle();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the row slides out
  }

  /** Pull to refresh on the shown SwipeRefreshLayout: as the released gesture does, the spinner shows and its listener refreshes. */
  private void pull() throws ReflectiveOperationException {
    SwipeRefreshLayout layout = (SwipeRefreshLayout) first(root(), view -> view instanceof SwipeRefreshLayout);
    if (layout == null || !layout.isEnabled()) {
      throw new IllegalArgumentException("nothing to pull on " + Screens.texts(root()));
    }
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    layout.setRefreshing(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
  }

  /** The scanner view on the screen reads the code: its result handler gets it, as after a camera frame that shows it. */
  private void scan(String text) throws ReflectiveOperationException {
    ZXingScannerView scanner = (ZXingScannerView) first(root(), view -> view instanceof ZXingScannerView);
    if (scanner == null) {
      throw new IllegalArgumentException("no scanner on " + Screens.texts(root()));
    }
    Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
    handler.setAccessible(true);
    ((ZXingScannerView.ResultHandler) handler.get(scanner)).handleResult(
        new Result(text, text.getBytes(StandardCharsets.UTF_8), null, BarcodeFormat.QR_CODE));
  }

  /** A tap on the launcher icon of that activity: MAIN/LAUNCHER with its component, in a new task, on top of the run's screens. */
  private void launch(String name) throws ClassNotFoundException {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
      if (entry.activityInfo.name.endsWith("." + name)) {
        Intent intent = new Intent(launcher).setPackage(null).setClassName(app, entry.activityInfo.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
        open(() -> Robolectric.buildActivity(type, intent).setup());
        TestApp.idle(500);
        return;
      }
    }
    throw new IllegalArgumentException("no launcher entry '" + name + "'");
  }

  private void show(int n, String step, File dir) throws IOException {
    if (screens.isEmpty()) {
      out.printf("step %02d %-28s the last screen closed%n", n, step);
    } else {
      Activity activity = screens.peek().get();
      Dialog dialog = dialog();
      out.printf("step %02d %-28s %s: %s%n", n, step, activity.getClass().getSimpleName(),
          Screens.texts(activity.getWindow().getDecorView()));
      View screen = activity.getWindow().getDecorView();
      Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      screen.draw(canvas);
      if (dialog != null) {
        View window = dialog.getWindow().getDecorView();
        out.printf("        %-28s dialog: %s%n", "", Screens.texts(window));
        canvas.drawColor(0x99000000);
        canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
        window.draw(canvas);
      }
      try (FileOutputStream png = new FileOutputStream(new File(dir, String.format("step-%02d.png", n)))) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
      }
      TestApp.idle(); // what the drawing posted (a drawer that settled open marks itself open)
    }
    if (unopened != null) {
      out.printf("        %-28s nothing opened: the intent of notification '%s' was cancelled%n", "", unopened);
      unopened = null;
    }
    for (String toast : ShownToasts.TEXTS) {
      out.printf("        %-28s toast: %s%n", "", toast);
    }
    ShownToasts.TEXTS.clear();
    for (String file : uploaded) {
      out.printf("        %-28s ftp: received %s%n", "", file);
    }
    uploaded.clear();
    JsonArray sent = TestApp.get(server, null, "standin/posted").getAsJsonArray();
    for (; posts < sent.size(); posts++) { // what the app sent the server during the step (the start of its body)
      JsonObject post = sent.get(posts).getAsJsonObject();
      String body = String.valueOf(post.get("body"));
      out.printf("        %-28s posted: %s %s %s%n", "", post.get("method").getAsString(), post.get("path").getAsString(),
          body.substring(0, Math.min(body.length(), 160)));
    }
    for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
      if (notified.add(posted.getNotification())) {
        out.printf("        %-28s notification: %s%n", "", describe(posted.getNotification()));
      }
    }
  }

  /** Writes down each toast's text when it is shown (the app's Toaster shows one toast and view with several texts). */
  @Implements(Toast.class)
  public static class ShownToasts extends ShadowToast {
    static final List<String> TEXTS = new ArrayList<>();
    @RealObject private Toast toast;

    @Implementation
    @Override
    protected void show() {
      TEXTS.add(String.join(" ", Screens.texts(toast.getView())));
      super.show();
    }
  }
}
