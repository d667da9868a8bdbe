/*
 * Static accessors for device details. Manufacturer, model, OS release and SDK level are read from
 * Build on each call. The Android ID comes from secure settings, and available memory comes from
 * ActivityManager, converted to megabytes.
 */
package se.dravavia.tesapp.util

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.provider.Settings

object DeviceInfo {
    @JvmStatic
    val manufacturer: String
        get() = Build.MANUFACTURER

    @JvmStatic
    val model: String
        get() = Build.MODEL

    @JvmStatic
    val osRelease: String
        get() = Build.VERSION.RELEASE

    @JvmStatic
    val sdkVersion: Int
        get() = Build.VERSION.SDK_INT

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Returns the available amout of memory in megabytes (MB)
     */
    @JvmStatic
    fun getAvailableMemory(context: Context): Long {
        val mi = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE)
                as ActivityManager
        activityManager.getMemoryInfo(mi)
        // 1048576 is 1024 × 1024 bytes. Integer division truncates, so 1,572,864 bytes gives 1 MB.
        return mi.availMem / 1048576L
    }
}
