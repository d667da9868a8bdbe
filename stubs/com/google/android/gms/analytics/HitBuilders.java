// Stand-in for com.google.android.gms.analytics.HitBuilders (Play Services Analytics, not served
// here): builders of the parameter maps that Tracker.send() takes.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

  public static class HitBuilder<T extends HitBuilder> {
    private final Map<String, String> map = new HashMap<>();

    @SuppressWarnings("unchecked")
    public final T set(String paramName, String paramValue) {
      if (paramName != null) {
        map.put(paramName, paramValue);
      }
      return (T) this;
    }

    public T setCustomDimension(int index, String dimension) {
      return set("&cd" + index, dimension);
    }

    public Map<String, String> build() {
      return new HashMap<>(map);
    }
  }

  public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
    public ScreenViewBuilder() {
      set("&t", "screenview");
    }
  }

  public static class EventBuilder extends HitBuilder<EventBuilder> {
    public EventBuilder() {
      set("&t", "event");
    }

    public EventBuilder setCategory(String category) {
      return set("&ec", category);
    }

    public EventBuilder setAction(String action) {
      return set("&ea", action);
    }

    public EventBuilder setLabel(String label) {
      return set("&el", label);
    }
  }
}
