package se.dravavia.tesapp.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import se.dravavia.tesapp.activities.LoginActivity;
import se.dravavia.tesapp.testing.Screens;
import se.dravavia.tesapp.testing.TestApp;
import standin.server.StandinServer;

/**
 * Not a test: runs the app from its launcher against the server stand-in (sample data), performs
 * the user steps of -Dsteps (';'-separated) and after each prints the screen's texts and saves
 * target/start/step-NN.png. Steps: tap:ID-NAME-OR-TEXT, type:ID-NAME=TEXT, back, wait:MS,
 * push:Alarms (a new alarm on the server, pushed) or push:MESSAGE-TYPE.
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dsteps='tap:settings;back'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

  static final String DEFAULT_STEPS = "tap:settings;back;type:username=anna;type:password=anna123;tap:login;"
      + "wait:2000;tap:Home care North;wait:2000;tap:cancel;push:Alarms;wait:2000";

  private final Application app = RuntimeEnvironment.getApplication();
  private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
  private final PrintStream out = System.out;
  private StandinServer server;
  private int alarms;

  @Test
  public void run() throws Exception {
    for (Handler handler : Logger.getLogger("").getHandlers()) {
      handler.setLevel(Level.WARNING); // the app's HTTP log
    }
    System.setOut(new PrintStream(OutputStream.nullOutputStream())); // the stand-in's request log
    File dir = new File("target/start");
    dir.mkdirs();
    server = TestApp.server(TestApp.SAMPLE_DATA);
    try {
      screens.push(Robolectric.buildActivity(LoginActivity.class).setup());
      TestApp.idle(500);
      show(0, "start", dir);
      String[] steps = System.getProperty("steps", DEFAULT_STEPS).split(";");
      for (int i = 0; i < steps.length; i++) {
        step(steps[i].trim());
        TestApp.idle(300);
        follow();
        show(i + 1, steps[i].trim(), dir);
      }
    } finally {
      server.stop();
      System.setOut(out);
    }
  }

  private void step(String step) {
    String kind = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
    String arg = step.substring(kind.length()).replaceFirst("^:", "");
    Dialog dialog = dialog();
    switch (kind) {
      case "tap":
        tap(find(root(), arg));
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
      case "wait":
        TestApp.idle(Long.parseLong(arg));
        break;
      case "push":
        if (arg.equals("Alarms")) {
          server.addAlarm(TestApp.alarmForOlof("S" + ++alarms));
        } else {
          server.push(Map.of("message", arg));
        }
        TestApp.deliverPushes(server);
        TestApp.idle(1000);
        break;
      default:
        throw new IllegalArgumentException("unknown step " + step);
    }
  }

  /** Opens the activities the app started, drops the ones it finished. */
  private void follow() throws ClassNotFoundException {
    for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
      Class<?> target = next.getComponent() == null ? null : Class.forName(next.getComponent().getClassName());
      if (target != null && Activity.class.isAssignableFrom(target)) {
        screens.push(Robolectric.buildActivity(target.asSubclass(Activity.class), next).setup());
        TestApp.idle(500);
      }
    }
    screens.removeIf(screen -> screen.get().isFinishing() && screen.pause().stop().destroy() != null);
  }

  private Dialog dialog() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog != null && dialog.isShowing() ? dialog : null;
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
    View byText = byText(root, name);
    if (byText == null) {
      throw new IllegalArgumentException("no view '" + name + "' on " + Screens.texts(root));
    }
    return byText;
  }

  private static View byText(View view, String text) {
    if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = byText(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static void tap(View view) {
    for (View item = view; item.getParent() instanceof View; item = (View) item.getParent()) {
      if (item.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        return;
      }
    }
    view.performClick();
  }

  private void show(int n, String step, File dir) throws IOException {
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
  }
}
