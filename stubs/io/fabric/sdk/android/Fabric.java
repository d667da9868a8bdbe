// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served here): keeps the started
// kits so that each kit's singleton can be looked up after Fabric.with().
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {
  private static volatile Fabric singleton;

  private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<>();

  private Fabric() {
  }

  /** Starts the given kits once; later calls return the running instance. */
  public static Fabric with(Context context, Kit... kits) {
    if (singleton == null) {
      synchronized (Fabric.class) {
        if (singleton == null) {
          Fabric fabric = new Fabric();
          Context appContext = context.getApplicationContext() != null
              ? context.getApplicationContext() : context;
          for (Kit kit : kits) {
            kit.context = appContext;
            fabric.kits.put(kit.getClass(), kit);
            kit.onStart(appContext);
          }
          singleton = fabric;
        }
      }
    }
    return singleton;
  }

  public static <T extends Kit> T getKit(Class<T> cls) {
    if (singleton == null) {
      throw new IllegalStateException("Must Initialize Fabric before using singleton()");
    }
    return cls.cast(singleton.kits.get(cls));
  }
}
