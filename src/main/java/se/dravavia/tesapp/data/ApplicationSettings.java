/*
 * Reads and writes device-wide settings in the DEVICE_SHARED_PREF preferences file through
 * mPreferences and the helpers inherited from SharedPrefObject. Server endpoints are stored as
 * separate address, port and transport-name keys and put back together by the getters, with
 * defaults when a key is absent. The LoginRequest.DeviceSettings interface is met by the phone
 * name, phone number and address getters. Writers batch their keys in one editor and finish with
 * apply(), which updates the in-memory values at once and writes to disk in the background.
 */
package se.dravavia.tesapp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import se.dravavia.android.network.outgoing.payload.requests.LoginRequest;
import se.dravavia.tesapp.CrashReporter;
import se.dravavia.tesapp.tesrest.tes.UrlUtil;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;

/**
 * Holder for settings relevant to the whole device and its connectivity.
 */

public final class ApplicationSettings extends SharedPrefObject implements LoginRequest.DeviceSettings {
    /**
     * Used by both port getters when no port has been stored yet.
     */
    private static final int DEFAULT_PORT = 10000;

    private static final String SHARED_PREF = "DEVICE_SHARED_PREF";
    private static final String PHONE_NBR = "PHONE_NBR";
    private static final String PHONE_NAME = "PHONE_NAME";
    private static final String USER_IS_EXTERNAL = "USER_IS_EXTERNAL";

    public ApplicationSettings(Context context){
        super(context, SHARED_PREF);
    }

    public int getSecondaryPort() {
        //If the port is not present, return the default one
        return mPreferences.getInt("SECONDARY_PORT", DEFAULT_PORT);
    }

    @Override
    public String getSecondaryAddress() {
        return getStringOrEmpty("SECONDARY_ADDRESS");
    }

    public int getPrimaryPort() {
        //If the port is not present, return the default one
        return mPreferences.getInt("PRIMARY_PORT", DEFAULT_PORT);
    }

    @Override
    public String getPrimaryAddress() {
        return getStringOrEmpty("PRIMARY_ADDRESS");
    }

    /**
     * Set to true by setPreConfig, and so by setConnectionSettings; false until one of them has
     * run.
     */
    public boolean isConfigured() {
        return mPreferences.getBoolean("DEVICE_CONFIGURED", false);
    }

    /**
     * Returns "" when no primary address is stored, even though a port always has a value;
     * otherwise the address and the port (10000 by default) are joined by
     * UrlUtil.createCompleteAddress.
     */
    public String getFullPrimaryAddress() {
        final String primaryAddress = getPrimaryAddress();
        final int primaryPort = getPrimaryPort();

        return TextUtils.isEmpty(primaryAddress) ? "" :
                UrlUtil.createCompleteAddress(primaryAddress, String.valueOf(primaryPort));
    }

    public String getFullSecondaryAddress() {
        final String secondaryAddress = getSecondaryAddress();
        final int secondaryPort = getSecondaryPort();

        return TextUtils.isEmpty(secondaryAddress) ? "" :
                UrlUtil.createCompleteAddress(secondaryAddress, String.valueOf(secondaryPort));
    }

    /**
     * Falls back to Transport.DEFAULT when nothing is stored; a stored value is parsed with
     * valueOf, which throws IllegalArgumentException unless it exactly matches a Transport
     * constant's name, so writers must store name() as setPreConfig does.
     */
    public Connection.Transport getPrimaryTransport() {
        final String transport = getStringOrEmpty("PRIMARY_TRANSPORT");
        return TextUtils.isEmpty(transport) ? Connection.Transport.DEFAULT :
                Connection.Transport.valueOf(transport);
    }

    public Connection.Transport getSecondaryTransport() {
        final String transport = getStringOrEmpty("SECONDARY_TRANSPORT");
        return TextUtils.isEmpty(transport) ? Connection.Transport.DEFAULT :
                Connection.Transport.valueOf(transport);
    }

    @Override
    public String getPhoneName() {
        return getStringOrEmpty(PHONE_NAME);
    }

    @Override
    public String getPhoneNumber() {
        return getStringOrEmpty(PHONE_NBR);
    }

    public boolean getSortBySubCategory() {
        return mPreferences.getBoolean("SORT_ACTIONS_BY_SUBCAT", false);
    }

    public void setSortBySubCategory(boolean isChecked) {
        edit("SORT_ACTIONS_BY_SUBCAT", isChecked);
    }

    public boolean getShowVisitTime() {
        // Defaults to true, unlike the other boolean flags here, which default to false.
        return mPreferences.getBoolean("SHOW_VISIT_TIME", true);
    }

    public void setShowVisitTime(boolean isChecked) {
        edit("SHOW_VISIT_TIME", isChecked);
    }

    public void setConnectionSettings(final String phoneName, final String phoneNbr,
                                      final String primaryAddress, final int primaryPort, final Connection.Transport primaryTransport,
                                      final String secondaryAddress, final int secondaryPort, final Connection.Transport secondaryTransport) {
        // Writes every connection key first, then flags the device as configured through a second
        // editor.
        setPreConfig(phoneName,
                phoneNbr,
                primaryAddress,
                primaryPort,
                primaryTransport,
                secondaryAddress,
                secondaryPort,
                secondaryTransport);

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("DEVICE_CONFIGURED", true);
        editor.apply();
    }

    public void setPreConfig(final String phoneName, final String phoneNbr,
                             final String primaryAddress, final int primaryPort, final Connection.Transport primaryTransport,
                             final String secondaryAddress, final int secondaryPort, final Connection.Transport secondaryTransport) {
        // All keys go into one editor so a single apply() publishes them together; transports are
        // stored with name() so the getters can parse them back, and a null transport throws
        // NullPointerException here.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PHONE_NAME, phoneName);
        editor.putString(PHONE_NBR, phoneNbr);
        editor.putString("PRIMARY_ADDRESS", primaryAddress);
        editor.putInt("PRIMARY_PORT", primaryPort);
        editor.putString("PRIMARY_TRANSPORT", primaryTransport.name());
        editor.putString("SECONDARY_ADDRESS", secondaryAddress);
        editor.putInt("SECONDARY_PORT", secondaryPort);
        editor.putString("SECONDARY_TRANSPORT", secondaryTransport.name());
        editor.putBoolean("DEVICE_CONFIGURED", true);

        editor.apply();
        // Runs after apply(), whose in-memory update is immediate, so the crash reporter receives
        // this object when it already returns the new values.
        CrashReporter.setSettingsInfo(this);
    }

    public void setPhoneSecurityCode(String code) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("PHONE_SECURITY_CODE", code);
        editor.apply();
    }

    public String getPhoneSecurityCode() {
        // Returns the string NO_CODE when no code has been stored.
        return mPreferences.getString("PHONE_SECURITY_CODE", "NO_CODE");
    }

    public void setShutdownIntentReceived(boolean received) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("SHUTDOWN", received);
        editor.apply();
    }

    public boolean isShutdown() {
        return mPreferences.getBoolean("SHUTDOWN", false);
    }

    public void setPhoneNumberAndName(String phoneNumber, String phoneName) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PHONE_NBR, phoneNumber);
        editor.putString(PHONE_NAME, phoneName);
        editor.apply();
    }

    public void setUserIsExternal(boolean isExternal) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(USER_IS_EXTERNAL, isExternal);
        editor.apply();
    }

    /**
     * Boxed from the primitive preference value, so it is never null; false when the flag was
     * never written.
     */
    public Boolean isExternalLogin () {
        return mPreferences.getBoolean(USER_IS_EXTERNAL, false);
    }
}
