package se.dravavia.tesapp.activities;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.dravavia.tesapp.testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void startsOnLogin() {
    TestApp.device();
    LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    assertNotNull(activity);
  }
}
