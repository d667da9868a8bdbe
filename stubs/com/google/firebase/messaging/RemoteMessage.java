// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Messaging, not served at a
// version that still has FirebaseInstanceIdService): a push message, made from the extras of the
// MESSAGING_EVENT intent that delivers it, or built for an upstream send.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
  private final Bundle bundle;
  private Map<String, String> data;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle;
  }

  public String getFrom() {
    return bundle.getString("from");
  }

  /** The message's data payload: its string extras less the keys that the transport reserves. */
  public Map<String, String> getData() {
    if (data == null) {
      Map<String, String> payload = new HashMap<>();
      for (String key : bundle.keySet()) {
        Object value = bundle.get(key);
        if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
            && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
          payload.put(key, (String) value);
        }
      }
      data = Collections.unmodifiableMap(payload);
    }
    return data;
  }

  Bundle getBundle() {
    return bundle;
  }

  public static class Builder {
    private final Bundle bundle = new Bundle();
    private final Map<String, String> data = new HashMap<>();

    public Builder(String to) {
      if (to == null || to.isEmpty()) {
        throw new IllegalArgumentException("Invalid to: " + to);
      }
      bundle.putString("google.to", to);
    }

    public Builder setMessageId(String messageId) {
      bundle.putString("google.message_id", messageId);
      return this;
    }

    public Builder addData(String key, String value) {
      data.put(key, value);
      return this;
    }

    public RemoteMessage build() {
      Bundle all = new Bundle();
      for (Map.Entry<String, String> entry : data.entrySet()) {
        all.putString(entry.getKey(), entry.getValue());
      }
      all.putAll(bundle);
      return new RemoteMessage(all);
    }
  }
}
