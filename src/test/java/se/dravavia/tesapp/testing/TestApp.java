package se.dravavia.tesapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

import se.dravavia.tesapp.TESApp;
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

  /** Starts the server stand-in on a free port of 127.0.0.1, trusts it and points the app's settings at it. */
  public static StandinServer server(File data) throws IOException {
    StandinServer server = StandinServer.start(data, 0);
    server.useAsJvmTrustStore();
    TESApp.getComponent().getApplicationSettings().setConnectionSettings("Test phone", "0701234567",
        "127.0.0.1", server.port(), Connection.Transport.DEFAULT,
        "127.0.0.1", server.port(), Connection.Transport.DEFAULT);
    return server;
  }
}
