/*
 * Supplies device and SIM details for login requests. It reads the Android ID, manufacturer and
 * model through DeviceInfo and the SIM data from the TelephonyManager.
 */
package se.dravavia.tesapp.actions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import se.dravavia.android.network.outgoing.payload.requests.LoginRequest;
import se.dravavia.tesapp.util.DeviceInfo;

/**
 * Suppresses the lint warning about reading hardware identifiers such as the SIM serial number.
 */
@SuppressLint("HardwareIds")
public final class PhoneInfoProvider implements LoginRequest.PhoneInfo {

    public final Context context;
    public final TelephonyManager telephonyManager;

    public PhoneInfoProvider(final Context context,
                             final TelephonyManager telephonyManager) {
        this.context = context;
        this.telephonyManager = telephonyManager;
    }

    @Override
    public String getDeviceId() {
        return DeviceInfo.getAndroidId(context);
    }

    @Override
    public String getSimSerialNumber() {
        // The SIM serial is read only when READ_PHONE_STATE is granted; otherwise an empty string
        // is returned instead of null.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return telephonyManager.getSimSerialNumber();
        }

        return "";
    }

    @Override
    public String getSimOperatorName() {
        // Unlike the serial number, the operator name is read without a permission check.
        return telephonyManager.getSimOperatorName();
    }

    @Override
    public String getManufacturer() {
        return DeviceInfo.getManufacturer();
    }

    @Override
    public String getModel() {
        return DeviceInfo.getModel();
    }
}
