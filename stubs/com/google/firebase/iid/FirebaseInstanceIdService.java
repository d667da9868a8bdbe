// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase IID, not served at a
// version that still has this class): a service that calls onTokenRefresh() on a worker thread
// for each com.google.firebase.INSTANCE_ID_EVENT intent.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
  static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

  public void onTokenRefresh() {
  }

  @Override
  public final int onStartCommand(final Intent intent, int flags, final int startId) {
    new Thread(() -> {
      if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
        onTokenRefresh();
      }
      stopSelfResult(startId);
    }, "FirebaseInstanceIdService").start();
    return START_NOT_STICKY;
  }

  @Override
  public final IBinder onBind(Intent intent) {
    return null;
  }
}
