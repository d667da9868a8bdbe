// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Messaging, not
// served at a usable version): a service that takes each com.google.firebase.MESSAGING_EVENT
// intent (the push delivery) on a worker thread and hands its extras to onMessageReceived().
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
  private static final String TAG = "FirebaseMessaging";
  static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private final Object lock = new Object();
  private int runningTasks;
  private int lastStartId;

  public void onMessageReceived(RemoteMessage message) {
  }

  @Override
  public final int onStartCommand(final Intent intent, int flags, int startId) {
    synchronized (lock) {
      lastStartId = startId;
      runningTasks++;
    }
    executor.execute(() -> {
      try {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
          Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
          onMessageReceived(new RemoteMessage(extras));
        } else {
          Log.d(TAG, "Unknown intent action: " + (intent == null ? null : intent.getAction()));
        }
      } finally {
        synchronized (lock) {
          runningTasks--;
          if (runningTasks == 0) {
            stopSelfResult(lastStartId);
          }
        }
      }
    });
    return START_NOT_STICKY;
  }

  @Override
  public final IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    executor.shutdown();
    super.onDestroy();
  }
}
