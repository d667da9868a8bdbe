package se.dravavia.tesapp.managers.version;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionUtilsTest {

  @Test
  public void newerSecondVersionComparesPositive() {
    assertEquals(1, VersionUtils.compareVersions("1.6", "1.10"));
    assertEquals(-1, VersionUtils.compareVersions("2.0.1", "2.0.0"));
    assertEquals(0, VersionUtils.compareVersions("1.20.11-QA", "1.20.11 rev 7"));
    assertEquals(1, VersionUtils.compareVersions("1.2", "1.2.1"));
  }

  @Test
  public void nonNumericVersionGivesTwo() {
    assertEquals(2, VersionUtils.compareVersions("1..2", "1.2"));
    assertEquals(2, VersionUtils.compareVersions("1.2", "beta"));
  }

  @Test
  public void baseVersionDropsSuffixAndRevision() {
    assertEquals("1.20.11", VersionUtils.getBaseVersion("1.20.11-QA"));
    assertEquals("1.20.11", VersionUtils.getBaseVersion("1.20.11 rev 123"));
    assertEquals("1.2", VersionUtils.getBaseVersion("1.2-QA rev 5"));
  }
}
