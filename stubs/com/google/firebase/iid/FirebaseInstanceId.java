// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase IID, not served at a usable
// version): there is no instance-id server here, so the registration token is a random one made
// on the device. It is kept in the app's preferences, and when a new one is made the app's
// INSTANCE_ID_EVENT service is started, as the SDK does on a token refresh. Where no FirebaseApp
// was made (a host that does not create the manifest's content providers), the token lives in
// memory for the process only.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.List;

public class FirebaseInstanceId {
  private static final String PREFERENCES = "com.google.android.gms.appid";
  private static final String KEY_TOKEN = "token";
  private static FirebaseInstanceId instance;

  private final Context context;
  private String token;

  private FirebaseInstanceId(Context context) {
    this.context = context;
  }

  /** The instance of the default FirebaseApp; its token is made on first use. */
  public static synchronized FirebaseInstanceId getInstance() {
    if (instance == null) {
      Context context;
      try {
        context = FirebaseApp.getInstance().getApplicationContext();
      } catch (IllegalStateException noDefaultApp) {
        context = null;
      }
      instance = new FirebaseInstanceId(context);
      instance.getToken();
    }
    return instance;
  }

  public synchronized String getToken() {
    if (token == null) {
      SharedPreferences prefs = context != null
          ? context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE) : null;
      token = prefs != null ? prefs.getString(KEY_TOKEN, null) : null;
      if (token == null) {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
          sb.append(String.format("%02x", b & 0xff));
        }
        token = sb.toString();
        if (prefs != null) {
          prefs.edit().putString(KEY_TOKEN, token).apply();
          notifyTokenRefresh();
        }
      }
    }
    return token;
  }

  private void notifyTokenRefresh() {
    Intent event = new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)
        .setPackage(context.getPackageName());
    List<ResolveInfo> services = context.getPackageManager().queryIntentServices(event, 0);
    for (ResolveInfo service : services) {
      context.startService(new Intent(event)
          .setClassName(service.serviceInfo.packageName, service.serviceInfo.name));
    }
  }
}
