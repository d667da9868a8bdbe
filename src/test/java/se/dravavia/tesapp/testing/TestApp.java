package se.dravavia.tesapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.background.sending.MmpSender;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import standin.server.StandinServer;

/**
 * What the device and the organisation's server give the app in a test: the restrictions bundle
 * every device hands an app, and the server stand-in on this machine with the app's settings
 * pointed at it.
 */
public final class TestApp {

  public static final File SAMPLE_DATA = new File("stubs/standin/server/sample-data.json");

  private TestApp() {
  }

  /** A device hands every app a restrictions bundle, here an empty one. Call before an activity starts. */
  public static void deviceRestrictions() {
    shadowOf((RestrictionsManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
  }

  /**
   * Starts the server stand-in on a free port of 127.0.0.1, trusts it and points the app's settings at it. The
   * device gets an Android id (the login sends it) and the MMP host the app reports logins to is this machine too.
   */
  public static StandinServer server(File data) throws IOException {
    StandinServer server = StandinServer.start(data, 0);
    server.useAsJvmTrustStore();
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
        "standin-device");
    try {
      Field mmpHost = MmpSender.class.getDeclaredField("mmpHost");
      mmpHost.setAccessible(true);
      mmpHost.set(null, "127.0.0.1");
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    TESApp.getComponent().getApplicationSettings().setConnectionSettings("Test phone", "0701234567",
        "127.0.0.1", server.port(), Connection.Transport.DEFAULT,
        "127.0.0.1", server.port(), Connection.Transport.DEFAULT);
    return server;
  }
}
