/*
 * Checks and requests the app's runtime permissions and reacts to the outcome. requestPermissions
 * picks one of two permission lists by Android version, asks only for the entries not yet granted,
 * and uses request code 5. handleResult claims only that code, and if any permission was refused
 * it shows a dialog whose button ends the app. hasMissingPermissions always checks the full
 * required list.
 */
package se.dravavia.tesapp.activities.errors;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

public final class PermissionHelper {

    /**
     * List used outside the Android 6.0 branch; it is the legacy list plus CHANGE_NETWORK_STATE.
     */
    private static final String[] requiredPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.CHANGE_NETWORK_STATE
    };

    /**
     * Same as requiredPermissions without CHANGE_NETWORK_STATE; used only when the release string
     * is exactly 6.0.
     */
    private static final String[] legacyPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
    };

    /**
     * Handles results from requested permissions, returns true if handled by this helper.
     */
    public static boolean handleResult(Activity activity, int requestCode, int[] grantResults) {
        // Code 5 matches the one passed in requestPermissions; any other code returns false so the
        // caller can handle it elsewhere.
        if (requestCode == 5) {
            boolean granted = true;
            // A single denied entry fails the whole request; an empty result array counts as
            // granted.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (!granted) {
                new MasterDialog(activity)
                        .setTitle(R.string.permissions_denied)
                        .setMessage(R.string.permissions_denied_message)
                        .setPrimaryButton(R.string.exit, PermissionHelper::exitApp, true)
                        .show2();
            }
            // The request counts as handled whether or not every permission was granted.
            return true;
        }
        return false;
    }

    private static void exitApp(View v) {
        // Kills this process, with System.exit as a second way to end it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * Requests any permissions missing.
     *
     * @return True if any permissions are to be requested, will pop up asynchronously.
     */
    public static boolean requestPermissions(Activity activity) {
        // On Android 6.0 the write settings screen is opened when needed and
        // CHANGE_NETWORK_STATE is not requested.
        if (Build.VERSION.RELEASE.equals("6.0") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On that release, if the app may not modify system settings, the write-settings
            // screen is opened in addition to the permission request.
            if (!Settings.System.canWrite(activity)) {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS));
            }

            String[] missingPermissions = findMissingPermissions(activity, legacyPermissions);
            if (missingPermissions.length > 0) {
                // Returns true as soon as the asynchronous request starts; the answer comes back
                // to the activity with request code 5, the code handleResult checks.
                android.support.v4.app.ActivityCompat.requestPermissions(activity, missingPermissions, 5);
                return true;
            }
        } else {
            String[] missingPermissions = findMissingPermissions(activity, requiredPermissions);
            if (missingPermissions.length > 0) {
                android.support.v4.app.ActivityCompat.requestPermissions(activity, missingPermissions, 5);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if any required permission is missing.
     */
    public static boolean hasMissingPermissions(Context context) {
        // Uses requiredPermissions even on Android 6.0, so CHANGE_NETWORK_STATE counts as missing
        // there too.
        return findMissingPermissions(context, requiredPermissions).length > 0;
    }

    /**
     * Finds any missing permissions.
     */
    private static String[] findMissingPermissions(Context context, String... permissions) {
        List<String> missingPermissions = new LinkedList<>();
        for (String permission : permissions) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        // Gives an empty array when everything is granted; the order follows the input list.
        return missingPermissions.toArray(new String[missingPermissions.size()]);
    }
}
