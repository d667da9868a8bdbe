// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics SDK, not served here): the kit
// that Fabric.with() starts; its core keeps the crash report data on the device.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
  public final CrashlyticsCore core;

  public Crashlytics() {
    this.core = new CrashlyticsCore();
  }

  public static Crashlytics getInstance() {
    return Fabric.getKit(Crashlytics.class);
  }

  public static void logException(Throwable throwable) {
    getInstance().core.logException(throwable);
  }
}
