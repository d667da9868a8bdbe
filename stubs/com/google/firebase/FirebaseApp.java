// Stand-in for com.google.firebase.FirebaseApp (Firebase common, not served at a usable version):
// the default app, made by FirebaseInitProvider when the process starts, that holds the
// application context for the other Firebase stand-ins.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
  private static volatile FirebaseApp defaultApp;

  private final Context applicationContext;

  private FirebaseApp(Context applicationContext) {
    this.applicationContext = applicationContext;
  }

  public static synchronized FirebaseApp initializeApp(Context context) {
    if (defaultApp == null) {
      Context appContext = context.getApplicationContext() != null
          ? context.getApplicationContext() : context;
      defaultApp = new FirebaseApp(appContext);
    }
    return defaultApp;
  }

  public static FirebaseApp getInstance() {
    if (defaultApp == null) {
      throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
    }
    return defaultApp;
  }

  public Context getApplicationContext() {
    return applicationContext;
  }
}
