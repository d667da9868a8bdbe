package se.dravavia.tesapp.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.dravavia.tesapp.testing.Screens.shown;
import static se.dravavia.tesapp.testing.Screens.tap;
import static se.dravavia.tesapp.testing.Screens.type;
import static se.dravavia.tesapp.testing.TestApp.await;
import static se.dravavia.tesapp.testing.TestApp.awaitConnectionsCleanedUp;
import static se.dravavia.tesapp.testing.TestApp.dataWith;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.AlarmActivity;
import se.dravavia.tesapp.activities.ChangePasswordActivity;
import se.dravavia.tesapp.activities.LoginActivity;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.activities.externallogin.LoginExternallyActivity;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginReceivedData;
import se.dravavia.tesapp.testing.Screens;
import se.dravavia.tesapp.testing.TestApp;
import standin.phone.StandinWebView;
import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

  private StandinServer server;

  @After
  public void stopServer() {
    if (server != null) {
      server.stop();
    }
  }

  /** A first start: the welcome screen, then on past it and the login screen's gear to the server settings. */
  private LoginActivity firstStartToServerSettings() throws Exception {
    server = StandinServer.start(Screens.DATA, 0);
    server.useAsJvmTrustStore();
    TestApp.device();
    LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    assertTrue(shown(activity) instanceof WelcomeFragment);
    tap(activity, R.id.button_start);
    tap(activity, R.id.settings);
    assertTrue(shown(activity) instanceof LoginSettingsFragment);
    return activity;
  }

  @Test
  public void firstStartWelcomesThenStoresTheServerSettings() throws Exception {
    LoginActivity activity = firstStartToServerSettings();
    type(activity, R.id.phone_nbr, "+46701234567");
    type(activity, R.id.phone_name, "Anna's phone");
    type(activity, R.id.primary_address, "127.0.0.1");
    type(activity, R.id.primary_port, String.valueOf(server.port()));
    tap(activity, R.id.done);

    await("back on the login screen", () -> shown(activity) instanceof LoginFragment);
    ApplicationSettings settings = TESApp.getComponent().getApplicationSettings();
    assertTrue(settings.isConfigured());
    assertEquals("+46701234567", settings.getPhoneNumber());
    assertEquals("Anna's phone", settings.getPhoneName());
    assertEquals("127.0.0.1", settings.getPrimaryAddress());
    assertEquals(server.port(), settings.getPrimaryPort());
  }

  @Test
  public void serverSettingsAreCheckedBeforeTheyAreStored() throws Exception {
    LoginActivity activity = firstStartToServerSettings();
    type(activity, R.id.phone_nbr, "070-1234567");
    type(activity, R.id.primary_address, "127.0.0.1");
    type(activity, R.id.primary_port, String.valueOf(server.port()));
    tap(activity, R.id.done);
    assertEquals(activity.getString(R.string.no_phone_nbr), Screens.toast());
    assertFalse(TESApp.getComponent().getApplicationSettings().isConfigured());

    type(activity, R.id.phone_nbr, "0701234567");
    tap(activity, R.id.verify);
    CheckedTextView reached = activity.findViewById(R.id.check_first_adress);
    await("the server checked", () -> reached.getVisibility() == View.VISIBLE);
    assertTrue(reached.isChecked());
    assertTrue(shown(activity) instanceof LoginSettingsFragment);
  }

  @Test
  public void aQrCodeThatIsNoPropertiesTextLeavesTheSettingsAsTheyWere() throws Exception {
    LoginActivity activity = firstStartToServerSettings();
    type(activity, R.id.primary_address, "127.0.0.1");
    shown(activity).onActivityResult(9001, 0, new Intent().putExtra("barcode", "address=10.0.0.1\\u12"));
    assertEquals("127.0.0.1", Screens.text(activity, R.id.primary_address));
  }

  private static final String ANNA_IN_D1 = "{\"guid\": \"D1\", \"roles\": [\"AlarmOp\"]}";
  private static final String PERFORMER_IN_D1 = "{\"guid\": \"D1\", \"roles\": [\"Performer\"]}";

  @Test
  public void aPerformerWithActionRegistrationOpensTheMainScreen() throws Exception {
    server = TestApp.server(dataWith(Screens.DATA, ANNA_IN_D1, PERFORMER_IN_D1));
    Intent next = Screens.logIn("anna", "anna123");
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("D1", TESApp.getComponent().getLoginState().getDepartmentGuid());
  }

  @Test
  public void aPerformerInADepartmentWithOnlyTheAlarmModuleOpensTheAlarmScreen() throws Exception {
    server = TestApp.server(dataWith(Screens.DATA, ANNA_IN_D1, PERFORMER_IN_D1,
        "\"modules\": [\"Alarm\", \"ActionReg\"]", "\"modules\": [\"Alarm\"]"));
    Intent next = Screens.logIn("anna", "anna123");
    assertEquals(AlarmActivity.class.getName(), next.getComponent().getClassName());
  }

  /** The login screen with anna's login sent to the server on the data. */
  private LoginActivity logInWith(File data) throws Exception {
    server = TestApp.server(data);
    LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    type(activity, R.id.username, "anna");
    type(activity, R.id.password, "anna123");
    tap(activity, R.id.login);
    return activity;
  }

  @Test
  public void aServerOlderThanDm80Version16IsRefused() throws Exception {
    LoginActivity activity = logInWith(dataWith(Screens.DATA, "\"dm80Version\": \"16.0\"", "\"dm80Version\": \"15.0\""));

    await("the warning", () -> Screens.dialogWith(R.id.message) != null);
    assertEquals(activity.getString(R.string.app_to_new), Screens.text(Screens.dialogWith(R.id.message), R.id.message));
    assertFalse(TESApp.getComponent().getLoginState().hasSession());
    assertNull(Screens.nextStarted(activity));
    awaitConnectionsCleanedUp();
  }

  @Test
  public void aRequiredNewerAppIsDownloadedAndOfferedForInstall() throws Exception {
    File apks = Files.createTempDirectory("apks").toFile();
    Files.write(new File(apks, "DM80App_2.0.apk").toPath(), new byte[4096]);
    LoginActivity activity = logInWith(dataWith(Screens.DATA, "\"remainingPasswordDays\": 90", "\"remainingPasswordDays\": 90,"
        + " \"requiredDm80AppVersionAndroid\": \"2.0\", \"requiredAppUrlAndroid\": \"" + apks.toURI() + "\""));

    await("the new app dialog", () -> Screens.dialogWith(R.id.primary) != null);
    assertEquals(activity.getString(R.string.new_application), Screens.text(Screens.dialogWith(R.id.message), R.id.message));
    tap(Screens.dialogWith(R.id.primary), R.id.primary);
    await("the install", () -> shadowOf(activity).peekNextStartedActivity() != null);
    assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
    awaitConnectionsCleanedUp();
  }

  @Test
  @Config(shadows = StandinWebView.class)
  public void theExternalLoginEndsWithTheLoginAnswerOfTheSignInPage() throws Exception {
    server = TestApp.server(TestApp.SAMPLE_DATA);
    LoginExternallyActivity activity = Robolectric.buildActivity(LoginExternallyActivity.class,
        LoginExternallyActivity.createIntent(RuntimeEnvironment.getApplication(), "anna")).setup().get();

    await("the sign-in page's answer", activity::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    LoginReceivedData answer = (LoginReceivedData) shadowOf(activity).getResultIntent().getSerializableExtra("ARG_LOGIN_DATA");
    assertEquals("P1", answer.personnelID);
  }

  @Test
  public void anExpiredPasswordIsChangedWithoutASessionThenTheNewOneLogsIn() throws Exception {
    LoginActivity activity = logInWith(dataWith(Screens.DATA, "\"password\": \"anna123\"", "\"password\": \"anna123\", \"passwordExpired\": true"));
    await("the expired password", () -> Screens.dialogWith(R.id.primary) != null);
    assertEquals(activity.getString(R.string.change_password_contain), Screens.text(Screens.dialogWith(R.id.message), R.id.message));
    assertFalse(TESApp.getComponent().getLoginState().hasSession());
    tap(Screens.dialogWith(R.id.primary), R.id.primary); // change password
    ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, Screens.nextStarted(activity)).setup().get();
    type(change, R.id.et_old_pass, "anna123");
    type(change, R.id.et_new_pass, "berg456");
    type(change, R.id.et_conf_pass, "berg456");
    tap(change, R.id.btn_change_pass);
    await("the password changed", change::isFinishing);
    assertEquals(AlarmActivity.class.getName(), Screens.logIn("anna", "berg456").getComponent().getClassName());
  }

  @Test
  public void wrongPasswordIsRefusedOnTheLoginScreen() throws Exception {
    server = TestApp.server(TestApp.SAMPLE_DATA);
    LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    type(activity, R.id.username, "anna");
    type(activity, R.id.password, "anna124");
    tap(activity, R.id.login);

    String refused = activity.getString(R.string.login_bad_credentials);
    await("refusal shown", () -> refused.equals(Screens.toast()));
    assertTrue(shown(activity) instanceof LoginFragment);
    assertNull(Screens.nextStarted(activity));
  }

  @Test
  public void aServerPortOutOfRangeIsReportedOnTheLoginScreen() throws Exception {
    server = TestApp.server(TestApp.SAMPLE_DATA);
    TestApp.useServerAt(70000); // the settings screen takes any number
    LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    type(activity, R.id.username, "anna");
    type(activity, R.id.password, "anna123");
    tap(activity, R.id.login);

    String invalid = activity.getString(R.string.login_client_no_config);
    await("the invalid address shown", () -> invalid.equals(Screens.toast()));
    assertTrue(shown(activity) instanceof LoginFragment);
  }
}
