package se.dravavia.tesapp.background.sending;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public final class GcmSender {
	AtomicInteger messageCounter = new AtomicInteger();
	public AsyncTask<Void, Void, String> task;

	/**
	 * Sends the string entries of the bundle as an upstream message on a
	 * background task.
	 */
	public final void send(final Bundle data) {

		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				String id = Integer.toString(messageCounter
						.incrementAndGet());
				Timber.d("messageid: %s", id);
				FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
				RemoteMessage.Builder message = new RemoteMessage.Builder(
						"YOUR_SENDER_ID@gcm.googleapis.com");
				message.setMessageId(id);
				for (String key : data.keySet()) {
					String value = data.getString(key);
					message.addData(key, value);
				}
				firebaseMessaging.send(message.build());
				Timber.d("After gcm.send successful, data is %s", data);
				return "Sent message ID: " + id;
			}

			@Override
			protected void onPostExecute(String msg) {
				task = null;
				Timber.d("onPostExecute: result: %s", msg);

			}
		};
		task.execute(null, null, null);
	}
}
