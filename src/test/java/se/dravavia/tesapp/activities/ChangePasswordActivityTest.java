package se.dravavia.tesapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static se.dravavia.tesapp.testing.Screens.tap;
import static se.dravavia.tesapp.testing.Screens.type;
import static se.dravavia.tesapp.testing.TestApp.await;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.testing.Screens;
import se.dravavia.tesapp.testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

  @Rule public final TestApp.Server server = new TestApp.Server(Screens.DATA);

  private static void fill(ChangePasswordActivity screen, String old, String fresh, String again) {
    type(screen, R.id.et_old_pass, old);
    type(screen, R.id.et_new_pass, fresh);
    type(screen, R.id.et_conf_pass, again);
    tap(screen, R.id.btn_change_pass);
  }

  @Test
  public void mismatchAndWrongOldPasswordAreShownThenTheNewPasswordHoldsAfterLogout() throws Exception {
    Screens.logIn("anna", "anna123");
    ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

    fill(screen, "anna123", "berg456", "berg465");
    assertEquals(screen.getString(R.string.password_match),
        String.valueOf(((EditText) screen.findViewById(R.id.et_conf_pass)).getError()));

    fill(screen, "anna321", "berg456", "berg456");
    await("the server's answer", () -> "the old password is wrong".equals(Screens.toast()));
    assertEquals("", Screens.text(screen, R.id.et_old_pass));

    fill(screen, "anna123", "berg456", "berg456");
    await("logged out", screen::isFinishing);
    assertFalse(TESApp.getComponent().getLoginState().hasSession());
    Intent login = Screens.nextStarted(screen);
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    Robolectric.buildActivity(LoginActivity.class, login).setup();
    assertNull("no crash message", Screens.dialogWith(R.id.message));
    assertEquals(AlarmActivity.class.getName(), Screens.logIn("anna", "berg456").getComponent().getClassName());
  }
}
