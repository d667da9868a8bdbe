package se.dravavia.tesapp.testing;

import static org.robolectric.Shadows.shadowOf;
import static se.dravavia.tesapp.testing.TestApp.await;
import static se.dravavia.tesapp.testing.TestApp.idle;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.LoginActivity;
import standin.server.StandinServer;

/** What a user does on the screens in a test (log in, type, tap) and what the screens show. Waits: TestApp.await. */
public final class Screens {

  /**
   * The screens' server data (src/test/resources/screens1/data.json): DM80 16.0, anna/anna123 (token
   * anna-token, departments D1 and D2, an LSS performer in D2) and bo/bo123 in D1 and D2, person C1, message M1 to anna.
   */
  public static final File DATA = new File("src/test/resources/screens1/data.json");

  private Screens() {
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

  /** The body of the last request the app sent (not a GET) on the path; fails if it sent none. */
  public static JsonObject sent(StandinServer server, String path) {
    JsonObject last = null;
    for (JsonElement request : TestApp.get(server, null, "standin/posted").getAsJsonArray()) {
      if (path.equals(request.getAsJsonObject().get("path").getAsString())) {
        last = request.getAsJsonObject().getAsJsonObject("body");
      }
    }
    if (last == null) {
      throw new AssertionError("the app sent nothing to " + path);
    }
    return last;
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
