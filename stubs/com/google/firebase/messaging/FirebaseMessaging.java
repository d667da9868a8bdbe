// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Messaging, not served at
// a usable version): upstream messages have no messaging service to go to here, so send() checks
// them as the SDK does and writes them to the Android log.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
  private static final String TAG = "FirebaseMessaging";
  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  public void send(RemoteMessage message) {
    String to = message.getBundle().getString("google.to");
    if (to == null || to.isEmpty()) {
      throw new IllegalArgumentException("Missing 'to'");
    }
    Log.i(TAG, "Upstream message to " + to + " id "
        + message.getBundle().getString("google.message_id") + ": " + message.getData());
  }
}
