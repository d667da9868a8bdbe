package se.dravavia.tesapp.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.dravavia.android.network.util.Md5Util;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneNumberNormalizerTest {

  @Test
  public void internationalNumberBecomesNationalDigits() {
    assertEquals("0701234567", PhoneNumberNormalizer.normalize("+46 70-123 45 67"));
  }

  @Test
  public void unparsableNumberKeepsItsDigits() {
    assertEquals("0701234567", PhoneNumberNormalizer.normalize("070-123 45 67"));
    assertEquals("", PhoneNumberNormalizer.normalize(null));
  }

  @Test
  public void passwordHashIsLowerCaseMd5Hex() {
    assertEquals("5f4dcc3b5aa765d61d8327deb882cf99", Md5Util.md5Hex("password"));
  }
}
