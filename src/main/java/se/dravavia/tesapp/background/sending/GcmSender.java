package se.dravavia.tesapp.background.sending;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.messaging.d_2;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import e.a.a_2;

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
				a_2.b("messageid: %s", id);
				com.google.firebase.messaging.a_2.a();
				d_2.a_2 message = new d_2.a_2(
						"YOUR_SENDER_ID@gcm.googleapis.com");
				message.a.putString("google.message_id", id);
				for (String key : data.keySet()) {
					String value = data.getString(key);
					message.b.put(key, value);
				}
				Bundle dataBundle = new Bundle();
				for (Map.Entry<String, String> entry : message.b.entrySet()) {
					dataBundle.putString(entry.getKey(), entry.getValue());
				}
				dataBundle.putAll(message.a);
				message.a.remove("from");
				com.google.firebase.messaging.a_2.a(new d_2(dataBundle));
				a_2.b("After gcm.send successful, data is %s", data);
				return "Sent message ID: " + id;
			}

			@Override
			protected void onPostExecute(String msg) {
				task = null;
				a_2.b("onPostExecute: result: %s", msg);

			}
		};
		task.execute(null, null, null);
	}
}
