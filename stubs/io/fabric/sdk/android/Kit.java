// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served here): the base of every kit
// that Fabric.with() starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit<Result> {
  Context context;

  /** Called once by Fabric.with() with the application context. */
  protected void onStart(Context context) {
  }

  public Context getContext() {
    return context;
  }
}
