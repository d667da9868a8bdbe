/*
 * Keeps the device awake for a bounded time after an event. The acquire calls create and hold a
 * full or partial wake lock, and a ReleaseHandler releases it when a delayed message fires. Each
 * path has its own toggle, message code and timeout (15 s full, 30 s partial), so the two locks
 * are managed independently. A separate helper reports whether the active network is connected.
 */
package se.dravavia.tesapp.managers.wakelock;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import java.lang.ref.WeakReference;

import util.log.Logger;

public final class WakeLockManager {
    PowerManager.WakeLock wakeLock;
    PowerManager.WakeLock partialWakeLock;
    /**
     * The toggles start true, so the first call to each acquire method is one that acts.
     */
    private boolean wakeUpToggle = true;
    private boolean partialToggle = true;
    public Context context;
    private PowerManager powerManager;

    private ReleaseHandler handler;

    public final boolean isConnected() {
        return isNetworkConnected();
    }

    /**
     * False when there is no active network, and also when one exists but is not connected.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    public WakeLockManager(Context context, PowerManager powerManager) {
        this.context = context;
        this.powerManager = powerManager;
        // The handler binds to the Looper of the constructing thread, so release messages are
        // handled there.
        handler = new ReleaseHandler(this);
    }

    // Only every other call acquires the lock and reschedules its release.
    public final void acquireWakeLock() {
        if (wakeUpToggle) {
            // An existing lock is kept, not re-acquired; the call then only restarts the release
            // timer.
            if (wakeLock == null) {
                Logger.debug("-------------Wake up------------");
                wakeLock = powerManager.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP, "DEVICE_MANAGER_PHONE_WAKEUP");

                wakeLock.acquire();
            }
            // Removing the pending message first restarts the countdown, so repeated acting calls
            // extend the lock: acting calls at 0 s and 10 s release it at 25 s, not 15 s.
            handler.removeMessages(400);
            Message msg = handler.obtainMessage(400);
            handler.sendMessageDelayed(msg, 15000L);
        }
        wakeUpToggle = !wakeUpToggle;
    }

    // Only every other call acquires the lock and reschedules its release.
    public final void acquirePartialWakeLock() {
        if (partialToggle) {
            // Same pattern as the full lock, but a partial lock keeps only the CPU running,
            // without the screen or a forced wakeup.
            if (partialWakeLock == null) {
                Logger.debug("-------------Wake up------------");
                partialWakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        "DEVICE_MANAGER_PHONE_WAKEUP_PARTIAL");

                partialWakeLock.acquire();
            }
            // Same restart pattern with a 30 s window; the separate codes 400 and 500 keep the two
            // timers from cancelling each other.
            handler.removeMessages(500);
            Message msg = handler.obtainMessage(500);
            handler.sendMessageDelayed(msg, 30000L);
        }
        partialToggle = !partialToggle;
    }

    
    final static class ReleaseHandler extends Handler {
        /**
         * The weak reference keeps pending messages from holding the manager alive.
         */
        private WeakReference<WakeLockManager> owner;

        ReleaseHandler(WakeLockManager m) {
            owner = new WeakReference<>(m);
        }
        
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 400: // release full wake lock
                    WakeLockManager wlm = owner.get();
                    if (wlm.wakeLock != null) {
                        Logger.debug("MSG_RELEASE_WAKE_LOCK");
                        try {
                            // Checking isHeld avoids releasing a lock that is not held; any
                            // failure is logged and the field is still cleared.
                            if (wlm.wakeLock.isHeld()) {
                                wlm.wakeLock.release();
                            }
                        } catch (Exception e) {
                            Logger.warn(e, "Release wakelock failed");
                        }
                        // Clearing the field makes the next acting acquireWakeLock create a new
                        // lock.
                        wlm.wakeLock = null;
                    }
                    break;
                case 500: // release partial wake lock
                    WakeLockManager pwlm = owner.get();
                    if (pwlm.partialWakeLock != null) {
                        Logger.debug("MSG_RELEASE_PARTIAL_WAKE_LOCK");
                        try {
                            if (pwlm.partialWakeLock.isHeld()) {
                                pwlm.partialWakeLock.release();
                            }
                        } catch (Exception e) {
                            Logger.warn(e, "Release wakelock failed");
                        }
                        // Clearing the field makes the next acting acquirePartialWakeLock create a
                        // new partial lock.
                        pwlm.partialWakeLock = null;
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
    
}
